/*
 * Buddy service that sends a referral by email or by SMS, passing a refer listener with each call.
 */
package oblafen.guest;

import oblafen.BuddyService;

public interface GuestAccountService  extends BuddyService{
	void referToEmail( String toEmail, String subject, ReferListener listener);
	void referToSms(String toPhone, String smsMessage, ReferListener listener);

}
