package oblafen;

/**
 * BuddyService interface
 */
public interface BuddyService 
{
   /**
    * Shutdown service
    */
   void terminate();
}
