/*
 * Collects a SAX parse of a settings XML document into one StackConfig, which getSettings returns.
 * characters gathers element text into a shared buffer, startElement clears that buffer, and
 * endElement matches the closing element's local name against a fixed set of names. Most names are
 * flags whose presence alone sets one or more fields to true. A few copy the trimmed text, add it
 * to a list, or set a field to false. Unknown elements change nothing, and because settings is
 * final, one handler fills only one StackConfig.
 */
package oblafen.config;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handed to a SAX parser as its content handler; element order matters only where two elements
 * write the same field, since the one that closes last wins.
 */
public class SettingsXmlHandler extends DefaultHandler {
	
	/**
	 * Created once in the constructor and filled in place, so the object from getSettings is the
	 * same one the parse writes to, and reading it mid-parse sees partial values.
	 */
	private final StackConfig settings;
	
	/**
	 * Holds only the text seen since the most recent start tag; 128 is the StringBuilder's initial
	 * capacity, not a limit, and it grows for longer text.
	 */
	private final StringBuilder textBuffer;
	
	/**
	 * Each handler starts from a fresh StackConfig and an empty buffer; reusing one handler for a
	 * second document adds to the first document's results, so network-config entries accumulate.
	 */
	public SettingsXmlHandler() {
		settings = new StackConfig();
		textBuffer = new StringBuilder(128);
	}
	
	/**
	 * Returns the live object rather than a copy, so a call made after the parse sees every field
	 * the handler set.
	 */
	public StackConfig getSettings() {
		return settings;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one element's text in several chunks, so chunks are appended
		// rather than assigned, and the value is read only at the end tag.
		textBuffer.append(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing at every start tag means an element's value is only the text after its last
		// child opened: for <a>x<b>y</b>z</a>, the end of a sees "yz" unless b's branch clears the
		// buffer.
		textBuffer.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
        // Tags are compared by localName only, so any namespace prefix is ignored; names tested
        // with equalsIgnoreCase match in any case, while those tested with equals need the exact
        // spelling.
        if ("network-config".equalsIgnoreCase(localName)) {
        	// Each network-config element adds one more trimmed name, so repeated elements each
        	// contribute an entry.
        	settings.networkConfigNames.add(textBuffer.toString().trim());
        }
        else if ("product-name".equalsIgnoreCase(localName)) {
        	// Both fields get the same trimmed text, and a second product-name element replaces
        	// the first.
        	settings.productName = settings.product = textBuffer.toString().trim();
        }          
        else if ("requires-openmax".equalsIgnoreCase(localName)) {
        	try {
        		String value = textBuffer.toString().trim();
        		if (value != null) {
        			// Any integer above zero turns the flag on: "2" gives true, while "0" or "-1"
        			// gives false. Text such as "yes" throws, is printed, and leaves both fields
        			// as they were.
        			int iValue = Integer.parseInt(value);
            		settings.requiresOpenMax = settings.openMax = (iValue > 0);
        		}
        	}
        	catch (Exception exc) {
        		// Because the exception is caught here, a bad number does not stop the parse, and
        		// later elements are still handled.
        		exc.printStackTrace();
        	}
        }          
        else if ("use-mock-classes".equalsIgnoreCase(localName)) {
        	// This is a flag element whose text is ignored, so
        	// <use-mock-classes>false</use-mock-classes> still sets true; to keep a flag off,
        	// leave the element out.
        	settings.useMockClasses = true;
        }          
        else if ("svn-revision".equalsIgnoreCase(localName)) {
        	// Text elements store the trimmed content, and a later element of the same name
        	// replaces any earlier value.
        	settings.svnRevision = textBuffer.toString().trim();
        }          
        else if ("livecast-visible".equalsIgnoreCase(localName)) {
        	settings.livecastVisible = true;
        }          
        else if ("livecast-enabled".equalsIgnoreCase(localName)) {
        	settings.livecastEnabled = true;
        }          
        else if ("gam-visible".equalsIgnoreCase(localName)) {
        	settings.gamVisible = true;
        }          
        else if ("gam-enabled".equalsIgnoreCase(localName)) {
        	settings.gamEnabled = true;
        }          
        else if ("beam-search-enabled".equalsIgnoreCase(localName)) {
        	settings.beamSearchEnabled = true;
        }          
        else if ("hdcall-enabled".equalsIgnoreCase(localName)) {
        	// One element sets four fields together, and no branch in this handler sets any of
        	// them back to false, so once seen they stay true for the parse.
        	settings.hdCallEnabled = settings.isHDVoiceCallEnabled = settings.hdVoiceCallEnabled = settings.voipEnabled = true;
        }          
        else if ("videocall-enabled".equalsIgnoreCase(localName)) {
        	settings.videoCallEnabled = true;
        }          
        else if ("videocall-hold-disabled".equalsIgnoreCase(localName)) {
        	settings.videoCallHoldDisabled = true;
        }          
        else if ("video-call-disabled-dialog-enabled".equalsIgnoreCase(localName)) {
        	settings.videoCallDisabledDialogEnabled = true;
        }          
        else if ("chat-enabled".equalsIgnoreCase(localName)) {
        	// Sets three fields at once, so a reader of any one of them sees the same result.
        	settings.chatEnabled = settings.isChatEnabled = settings.imEnabled = true;
        }          
        else if ("filetransfer-enabled".equalsIgnoreCase(localName)) {
        	settings.fileTransferEnabled = settings.isFileTransferEnabled = settings.ftEnabled = true;
        }          
        else if ("videoshare-test-visible".equalsIgnoreCase(localName)) {
        	settings.videoShareTestVisible = true;
        }          
        else if ("ignore-version-server".equalsIgnoreCase(localName)) {
        	// The element and field names differ here: ignore-version-server sets
        	// ignoreLicenseErrors, while no-version-server below sets skipVersionCheck. The two
        	// are independent and can both be set.
        	settings.ignoreLicenseErrors = true;
        }          
        else if ("no-version-server".equalsIgnoreCase(localName)) {
        	settings.skipVersionCheck = true;
        }          
        else if ("allow-empty-credentials".equalsIgnoreCase(localName)) {
        	settings.allowEmptyCredentials = true;
        }          
        else if ("locationshare-enabled".equalsIgnoreCase(localName)) {
        	settings.locationShareEnabled = settings.isLocationShareEnabled = true;
        }          
        else if ("locationpull-enabled".equalsIgnoreCase(localName)) {
        	settings.locationPullEnabled = true;
        }          
        else if ("vcardshare-enabled".equalsIgnoreCase(localName)) {
        	settings.vcardShareEnabled = true;
        }          
        else if ("pagemode-chat-enabled".equalsIgnoreCase(localName)) {
        	settings.pageModeChatEnabled = true;
        }          
        else if ("test-mode-enabled".equalsIgnoreCase(localName)) {
        	// Sets both testModeEnabled and isTest, and nothing else in this handler clears either
        	// field.
        	settings.testModeEnabled = settings.isTest = true;
        }          
        else if ("performance-metrics-enabled".equalsIgnoreCase(localName)) {
        	settings.performanceMetricsEnabled = true;
        }          
        else if ("auto-config-enabled".equalsIgnoreCase(localName)) {
        	settings.autoConfigEnabled = settings.useAutoconfig = true;
        }          
        else if ("sync-adapter-enabled".equalsIgnoreCase(localName)) {
        	settings.syncAdapterEnabled = settings.syncAccountEnabled = true;
        }          
        else if ("video-share-enabled".equalsIgnoreCase(localName)) {
        	// Sets videoShareEnabled and isCameraShareEnabled; videoshare-test-visible and
        	// video-share-out-of-call-enabled are separate elements with their own fields.
        	settings.videoShareEnabled = settings.isCameraShareEnabled = true;
        }          
        else if ("group-chat-enabled".equalsIgnoreCase(localName)) {
        	settings.groupChatEnabled = settings.isGroupChatEnabled = true;
        }  
        else if ("group-chat-broadcast-enabled".equals(localName)) {
        	settings.groupChatBroadcastEnabled = true;
        }
        else if ("social-presence-enabled".equalsIgnoreCase(localName)) {
        	// presence-based-on-video-caps-enabled and simple-presence-enabled are matched
        	// separately and leave these two fields alone.
        	settings.socialPresenceEnabled = settings.presenceEnabled = true;
        }          
        else if ("presence-based-on-video-caps-enabled".equalsIgnoreCase(localName)) {
        	settings.presenceBasedOnVideoCapsEnabled = settings.videoPresenceEnabled = true;
        }          
        else if ("social-circle-enabled".equalsIgnoreCase(localName)) {
        	settings.socialCircleEnabled = settings.socialCirclesEnabled = true;
        }          
        else if ("allow-one-way-video".equalsIgnoreCase(localName)) {
        	settings.allowOneWayVideo = settings.isOneWayVideoEnabled = true;
        }          
        else if ("sms-over-ip-enabled".equalsIgnoreCase(localName)) {
        	settings.smsOverIpEnabled = settings.smsOverIp = true;
        }          
        else if ("sync-adapter-type".equalsIgnoreCase(localName)) {
        	// Copies the trimmed text like the other value elements rather than acting as a flag.
        	settings.syncAdapterType = textBuffer.toString().trim();
        }          
        else if ("sync-adapter-name".equalsIgnoreCase(localName)) {
        	settings.syncAdapterName = textBuffer.toString().trim();
        }          
        else if ("disable-logs".equalsIgnoreCase(localName)) {
        	settings.disableLogs = true;
        }          
        else if ("filetransfer-thumbs-disabled".equalsIgnoreCase(localName)) {
        	settings.fileTransferThumbsDisabled = settings.ftThumbnailDisabled = settings.disableFtThumbnail = true;
        }          
        else if ("multi-call-enabled".equalsIgnoreCase(localName)) {
        	settings.multiCallEnabled = settings.secondaryCallsEnabled = settings.isAddCallEnabled = true;
        }          
        else if ("group-chat-file-transfer-enabled".equals(localName)) {
        	settings.groupChatFileTransferEnabled = settings.isGroupChatFileTransferEnabled = settings.groupFtEnabled = true;
        }          
        else if ("group-chat-file-transfer-http-enabled".equals(localName)) {
        	settings.groupChatFileTransferHttpEnabled = settings.isFileTransferHTTPInGroupEnabled = true;
        }   
        else if ("contact-list-rcs-filter-disabled".equals(localName)) {
        	settings.contactListRcsFilterDisabled = settings.rcsFilterDisabled = true;
        }          
        else if ("android-share-disabled".equals(localName)) {
        	settings.androidShareDisabled = true;
        }   
        else if ("provisioning-demo-autoconfig".equals(localName)) {
        	settings.provisioningDemoAutoconfig = true;
        }          
        else if ("chat-always-enabled".equals(localName)) {
        	settings.chatAlwaysEnabled = true;
        }          
        else if ("file-transfer-in-chat-only".equals(localName)) {
        	settings.fileTransferInChatOnly = true;
        }          
        else if ("video-share-out-of-call-enabled".equals(localName)) {
        	settings.videoShareOutOfCallEnabled = true;
        }          
        else if ("file-transfer-to-multi-recipients-enabled".equals(localName)) {
        	settings.fileTransferToMultiRecipientsEnabled = true;
        }          
        else if ("display-name-enabled".equals(localName)) {
        	settings.displayNameEnabled = true;
        }          
        else if ("cool-voice-enabled".equals(localName)) {
        	settings.coolVoiceEnabled = true;
        }          
        else if ("file-transfer-resume-enabled".equals(localName)) {
        	settings.fileTransferResumeEnabled = settings.ftResumeSupported = true;
        }          
        else if ("sms-group-enabled".equals(localName)) {
        	settings.smsGroupEnabled = true;
        }          
        else if ("group-integration-enabled".equals(localName)) {
        	settings.groupIntegrationEnabled = true;
        }          
        else if ("sms-invitation-always-on".equals(localName)) {
        	settings.smsInvitationAlwaysOn = true;
        }          
        else if ("sms-invitation-always-hidden".equals(localName)) {
        	settings.smsInvitationAlwaysHidden = true;
        }          
        else if ("calendar-integration-enabled".equals(localName)) {
        	settings.calendarIntegrationEnabled = true;
        }          
        else if ("cs-call-disabled".equals(localName)) {
        	// Unlike its neighbours, this element turns fields off; when it is absent,
        	// csCallEnabled and isCsCallEnabled keep the value StackConfig starts with.
        	settings.csCallEnabled = settings.isCsCallEnabled = false;
        }          
        else if ("wifi-calling-enabled".equals(localName)) {
        	// wifi-calling-simulation below is a separate element and does not set any of these
        	// four fields.
        	settings.wifiCallingEnabled = settings.isWiFiCallingEnabled = settings.isWifiCallingEnabled = settings.voiceOverWifiEnabled = true;
        }          
        else if ("wifi-calling-simulation".equals(localName)) {
        	settings.wifiCallingSimulation = true;
        }          
        else if ("snas-enabled".equals(localName)) {
        	settings.snasEnabled = true;
        }          
        else if ("social-network-integration-enabled".equals(localName)) {
        	settings.socialNetworkIntegrationEnabled = true;
        }          
        else if ("multi-client-detection-enabled".equals(localName)) {
        	settings.multiClientDetectionEnabled = settings.detectMultiClient = true;
        }          
        else if ("video-share-record-enabled".equals(localName)) {
        	settings.videoShareRecordEnabled = true;
        }         
        else if ("voice-video-transition-disabled".equals(localName)) {
        	settings.voiceVideoTransitionDisabled = true;
        }       
        else if ("merge-call-enabled".equals(localName)) {
        	settings.mergeCallEnabled = true;
        }     
        else if ("simple-presence-enabled".equals(localName)) {
        	settings.simplePresenceEnabled = true;
        }  
        else if ("change-colour-theme-enabled".equals(localName)) {
        	// This element and change-colour-theme-disabled below write the same field with
        	// opposite values, so whichever closes last decides: enabled followed by disabled
        	// leaves the field true.
        	settings.changeColourThemeDisabled = false;
        }   
        else if ("change-colour-theme-disabled".equals(localName)) {
        	settings.changeColourThemeDisabled = true;
        }       
        else if ("auto-config-on-wifi-disabled".equals(localName)) {
        	settings.autoConfigOnWifiDisabled = true;
        }       
        else if ("hdcall-ignore-caps".equals(localName)) {
        	settings.hdCallIgnoreCaps = settings.isHdCallIgnoreCaps = true;
        }       
        else if ("videocall-ignore-caps".equals(localName)) {
        	settings.videoCallIgnoreCaps = true;
        }       
        else if ("tas-xdms-enabled".equals(localName)) {
        	settings.tasXdmsEnabled = true;
        }     
        else if ("extension-enabled".equals(localName)) {
        	settings.extensionEnabled = true;
        }          
        else if ("voice-call-native-integration-disabled".equals(localName)) {
        	settings.voiceCallNativeIntegrationDisabled = settings.voiceCallIntegrationDisabled = true;
        }        
        else if ("voip-incall-services-disabled".equals(localName)) {
        	settings.voipInCallServicesDisabled = true;
        }   
        else if ("profile-vcard-enabled".equals(localName)) {
        	settings.profileVcardEnabled = settings.profileListEnabled = true;
        }        
        else if ("video-floating-window-enabled".equals(localName)) {
        	settings.videoFloatingWindowEnabled = settings.videoCallFloatingEnabled = true;
        }       
        else if ("sms-converged-mode-enabled".equals(localName)) {
        	settings.smsConvergedModeEnabled = true;
        }         
        else if ("security-demo-enabled".equals(localName)) {
        	settings.securityDemoEnabled = true;
        }      
        else if ("show-us-on-map-enabled".equals(localName)) {
        	settings.showUsOnMapEnabled = settings.usMapSupported = true;
        } 
        else if ("stat-enabled".equals(localName)) {
        	// stat-enabled and stat-disabled share statEnabled: with <stat-disabled/> before
        	// <stat-enabled/> the result is true, and the reverse order gives false.
        	settings.statEnabled = true;
        }           
        else if ("stat-disabled".equals(localName)) {
        	settings.statEnabled = false;
        }
        else if ("probe-enabled".equals(localName)) {
            settings.probeEnabled = settings.probesEnabled = true;
        }
        else if ("native-phone-mode".equals(localName)) {
            settings.nativePhoneMode = settings.isNativePhoneMode = true;
        }
        else if ("enriched-call-enabled".equals(localName)) {
        	settings.enrichedCallEnabled = settings.isEnrichedCallEnabled = settings.enrichedCallingEnabled = true;
        }  
        else if ("enriched-call-post-call-disabled".equals(localName)) {
        	settings.enrichedCallPostCallDisabled = true;
        }  
        else if ("nfc-enabled".equals(localName)) {
        	settings.nfcEnabled = true;
        }     
        else if ("native-integration-enabled".equals(localName)) {
        	// recognized, but sets nothing
        }  
        else if ("transfer-call-enabled".equals(localName)) {
        	settings.transferCallEnabled = true;
        }   
        else if ("conferences-enabled".equals(localName)) {
        	settings.conferencesEnabled = settings.confCallEnabled = true;
        }     
        else if ("call-hold-disabled".equalsIgnoreCase(localName)) {
        	// Matched case-insensitively, unlike the exact-match branches around it.
        	settings.callHoldDisabled = settings.hideHoldButton = true;
        }
        else if ("whiteboard-enabled".equals(localName)) {
        	settings.whiteboardEnabled = true;
        }   
        else if ("school-watch-enabled".equals(localName)) {
        	settings.schoolWatchEnabled = true;
        } 
        else if ("dropbox-enabled".equals(localName)) {
        	settings.dropboxEnabled = true;
        }  
        else if ("native-addressbook-sipuri-enabled".equals(localName)) {
        	settings.nativeAddressbookSipUriEnabled = true;
        } 
        // reset the text buffer after each input
        else if ("autoconfig-sms-sender".equals(localName)) {
        	// The value is read before the clear, so the clear affects only what an enclosing
        	// element's end tag would see.
        	settings.autoconfigSmsSender = textBuffer.toString().trim();
        	// Without this clear, the enclosing element's end tag would get this text joined with
        	// its own trailing text, as in the buffer example at startElement.
        	textBuffer.setLength(0);
        }          
        else if ("autoconfig-url".equalsIgnoreCase(localName)) {
        	// Repeated autoconfig-url elements each add one trimmed entry instead of replacing the
        	// last one.
        	settings.autoconfigUrls.add(textBuffer.toString().trim());
        	textBuffer.setLength(0);
        }           
        else if ("autoconfig-keep-sms".equalsIgnoreCase(localName)) {
        	settings.autoconfigKeepSms = true;
        }
        else if ("block-disabled".equalsIgnoreCase(localName)) {
        	settings.blockDisabled = true;
        }
        else if ("ghost-user-mode-enabled".equalsIgnoreCase(localName)) {
        	settings.ghostUserModeEnabled = true;
        }
        else if ("underline-chat-bubbles-enabled".equalsIgnoreCase(localName)) {
        	settings.underlineChatBubblesEnabled = true;
        }
        else if ("customer-folder".equalsIgnoreCase(localName)) {
        	// Stored as trimmed text and then cleared like the autoconfig values above, so the
        	// parent element cannot pick it up.
        	settings.customerFolder = textBuffer.toString().trim();
        	textBuffer.setLength(0);
        }          
        else if ("game-share-enabled".equalsIgnoreCase(localName)) {
        	settings.gameShareEnabled = true;
        } 
        else if ("webgw-enabled".equalsIgnoreCase(localName)) {
        	settings.webGwEnabled = true;
        }
        else if ("compress-video-enabled".equalsIgnoreCase(localName)) {
        	settings.compressVideoEnabled = true;
        }
        else if ("bb-accreditation-enabled".equalsIgnoreCase(localName)) {
        	settings.bbAccreditationEnabled = true;
        }
        else if ("mms-switch-enabled".equalsIgnoreCase(localName)) {
            settings.mmsSwitchEnabled = true;
        }
        else if ("call-settings-enabled".equals(localName)) {
        	settings.callSettingsEnabled = settings.callSettingsSupported = true;
        }
        else if ("private-call-enabled".equals(localName)) {
        	settings.privateCallEnabled = true;
        }
        else if ("cscall-always-enabled".equals(localName)) {
        	// Separate from cs-call-disabled: that element clears csCallEnabled, while this one
        	// sets only csCallAlwaysEnabled, so a document may contain both without either
        	// affecting the other.
        	settings.csCallAlwaysEnabled = true;
        }
        else if ("shortcut-chat-enabled".equals(localName)) {
            settings.shortcutChatEnabled = true;
        }
        else if ("custom-ringtones-enabled".equals(localName)) {
        	settings.customRingtonesEnabled = true;
        }
        else if ("in-call-services-disabled".equals(localName)) {
            // Independent of voip-incall-services-disabled above, which sets its own field.
            settings.inCallServicesDisabled = true;
        }
        else if ("voice-call-native-overlay-disabled".equals(localName)) {
            settings.voiceCallNativeOverlayDisabled = true;
        }
        else if ("wizard-required-before-prov".equals(localName)) {
        	settings.wizardRequiredBeforeProv = true;
        }
        else if ("pns-enabled".equals(localName)) {
            settings.pnsEnabled = true;
        }
        else if ("sticker-store-enabled".equals(localName)) {
            settings.stickerStoreEnabled = true;
        }
        else if ("show-app-rating".equals(localName)) {
        	// Like every flag here, the element sets true once it closes, so an empty
        	// <show-app-rating/> is enough.
        	settings.showAppRating=true;
        }
        else if ("no-header-enrichment".equals(localName)) {
        	settings.noHeaderEnrichment = true;
        }
        else if ("is-offline-mode-enabled".equals(localName)) {
        	// The element name carries an is- prefix, but the field it sets is offlineModeEnabled.
        	settings.offlineModeEnabled = true;
        }
        else if("file-upload-notification".equals(localName)) {
        	settings.fileUploadNotification = true;
        }
        else if ("call-history-sync-enabled".equals(localName)) {
        	settings.callHistorySyncEnabled = true;
        }
        else if ("native-call-history-enabled".equals(localName)) {
        	// This is the last branch: any name not matched above, including a miscased one for
        	// exact-match names such as Native-Call-History-Enabled, falls through and changes
        	// nothing.
        	settings.nativeCallHistoryEnabled = settings.isNativeCallHistoryEnabled = true;
        }
	}
}
