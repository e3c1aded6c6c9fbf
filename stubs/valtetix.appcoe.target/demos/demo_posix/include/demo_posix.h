/* Stand-in for the POSIX interface demo header of the target content bundle, a small plain sample. */
void demo_posix(void);
