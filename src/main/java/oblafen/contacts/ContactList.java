package oblafen.contacts;

import oblafen.BuddyService;

/**
 * Specifies an interface to access a collection of Buddy interfaces.
**/
public interface ContactList extends BuddyService {

}
