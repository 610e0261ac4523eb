package oblafen.buddylist;

/**
 * Specifies an interface to access a collection of Buddy interfaces.
**/
public interface BuddyList {

	int size();

	Buddy getBuddy(String uri);

	Buddy[] getBuddies();

	void addBuddy(Buddy buddy);

	void removeBuddy(Buddy buddy);

	Buddy getBuddyByUid(String uid);

	void setDisplayName(String displayName);

	void release();
}
