/* Stand-in for the OS Abstractor demo source of the target content bundle, a small plain sample. */
#include "demo_cross_os.h"

void demo_cross_os(void)
{
}
