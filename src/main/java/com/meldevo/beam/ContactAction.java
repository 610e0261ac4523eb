/*
 * Actions the contact options menu can queue in pendingAction.
 */
package com.meldevo.beam;

enum ContactAction
{
	editContact,
	deleteContact,
	blockContact,
	unblockContact,
	addShortcut;
}
