/* Stand-in for the OS Abstractor demo header of the target content bundle, a small plain sample. */
void demo_cross_os(void);
