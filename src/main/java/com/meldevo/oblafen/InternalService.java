/*
 * Base class for buddy services, which share the OblafenClientImpl they were built with.
 * Subclasses supply a name and react to provisioning and sign-in events. The base class keeps a
 * plain integer service state and derives a per-service storage folder from the client's root
 * folder setting. It also hands out the client's shared database connection.
 */
package com.meldevo.oblafen;

import android.database.sqlite.SQLiteDatabase;

import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;

import oblafen.BuddyService;

public abstract class InternalService implements BuddyService {

	public OblafenClientImpl oblafenClient;

	private int serviceState=0;
	private String localFolder;

	// C'tor
	public InternalService(OblafenClientImpl oblafenClient) {
		// Save oblafen service
		this.oblafenClient = oblafenClient;
	}

	/**
	 * Returns the state of the service
	 */
	public int getState() {
		return serviceState;
	}
	
	public void onConnectionStateChanged(int state) {		
	}

	public void onInit(OblafenClientImpl oblafenClient) {		
	}
	
	
	/**
	 * Sets the state of the service
	 * @param newState - new state
	 */
	protected void setServiceState(int newState) {
		serviceState = newState;
	}
	
	protected void setCapability(String name,String value) {
	}

	protected String getServiceExternalStorageFolder(boolean doCreate) {
		try {
			String rootFolder=this.oblafenClient.getSettings("oblafen_root_folder");
			
			Log.logToSinks("InternalService: rootFolder=", rootFolder, ", createIfMissing=",doCreate);

			// The folder is root plus getName(): for example, root "/sdcard/ob" and name "chat"
			// give "/sdcard/ob/chat/". A separator is added only when the root lacks one.
			StringBuilder bs=new StringBuilder();
			bs.append(rootFolder);
			if (rootFolder.endsWith("/")==false) {
				bs.append('/');
			}
			bs.append(getName());
			bs.append('/');

			
			// The last computed path is cached in this field even when creation fails afterwards.
			localFolder = bs.toString();

			if (doCreate==true) {
				File folder = new File(localFolder);
				
				folder.mkdirs();
				
				//retry once if the folder still does not exist
				if (folder.exists()==false) {
					if (folder.mkdirs()==false) {
						throw new IOException("Failed to create external storage folder: " + localFolder);
					}	
				}
			}
			
			return localFolder;
		} catch (Throwable e) {
			// Any Throwable is rethrown unchanged, including a NullPointerException when the root
			// folder setting is missing or an IOException from folder creation, without appearing
			// in the method's signature.
			throw throwUnchecked(e);
		}
	}
	
	protected SQLiteDatabase getDatabase() {
		// The controller is asked each time, so a connection closed by its idle timer gets
		// reopened.
		return oblafenClient.getDatabase().getDatabase();
	}
	
	public abstract String getName();
	public abstract void onProvisioned();
	public abstract void onSignIn();
	public abstract void onSignOut();

	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
