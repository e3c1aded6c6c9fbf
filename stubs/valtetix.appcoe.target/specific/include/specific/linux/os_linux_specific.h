/* Stand-in for the Linux-specific headers of the target content bundle, a small plain sample. */
#define OS_LINUX_SPECIFIC 1
