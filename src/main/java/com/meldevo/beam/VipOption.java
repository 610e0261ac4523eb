/*
 * The three sharing levels a user can choose in VipDialogFragment; null stands for no choice.
 */
package com.meldevo.beam;

enum VipOption
{
	VIP, SHARED, NO_SHARED
}
