/* Stand-in for the POSIX interface demo source of the target content bundle, a small plain sample. */
#include "demo_posix.h"

void demo_posix(void)
{
}
