package com.meldevo.beam.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.delegates.adapter.AdapterDelegate;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.models.ChatHistoryListItem;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.ContactCache;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.StackConfig;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Shared binding helpers for conversation rows; bindViewHolder is empty and isSectionHeader is
 * always false, so callers use the protected bind methods.
 */
public class ConversationRowAdapter extends BaseDelegate implements AdapterDelegate<List<Object>> {

  /**
   * Map of typing composer UIs that are shown in the UI (indexed by session id). Ca be set by
   * Subclasses or Child Adapters
   */
  protected final HashMap<String, String[]> composers = new HashMap<>();

  public ConversationRowAdapter( Activity activity, String name ) {
    super( name );
    initialize( activity );
  }

  private void initialize( Activity activity ) {
    inflater=activity.getLayoutInflater();
    StackConfig config = BeamApp.getOblafenConfig();
    this.activity=activity;
    presenceEnabled=config != null && config.presenceEnabled;
    msgColor=activity.getResources().getColor( R.color.chat_history_row_msg_2 );
    dateColor=ColorStateList.valueOf( activity.getResources().getColor( R.color.chat_history_row_date ) );

    // Capability UIDs and the group participant and message maps are loaded once here; later
    // changes are not seen until a new adapter is built.
    this.loadCapabilityUids();
    this.groupParticipants = HistoryHandler.getGroupParticipantsMap( activity.getContentResolver(), null );
    this.historyEntries =
        HistoryHandler.getGroupChatMessageMap( activity.getContentResolver(), OblafenController.getInstance().getLocalUserUri() );
  }

  @Override
  public boolean isSectionHeader( @NonNull List<Object> items, int position ) {
    return false;
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent ) {
    return new ConversationViewHolder( inflater.inflate( 0, parent, false ) );
  }

  protected Activity getActivity() {
    return activity;
  }

  /**
   * Reload the UIDs of the buddies that have capability 2048.
   */
  private void loadCapabilityUids() {
    // Clearing first means a disconnected stack or a null result leaves the map empty, not holding
    // the previous list.
    this.uidsWithCapabilities.clear();
    String[] uiList = null;
    if ( OblafenController.isConnectingOrConnected() ) {
      uiList = OblafenController.getInstance().getBuddyList().getUidsWithCaps( 2048 );

    }
    if ( uiList != null ) {
      for ( String uid : uiList ) {
        uidsWithCapabilities.put( uid, uid );
      }
    }
  }

  protected void bindAvatar( final Contact contact, final Buddy buddy, final ConversationViewHolder holder, final boolean isGroup ) {
    if ( holder.avatarImage != null ) {
      AvatarCache avatarCache = BeamApp.getAvatarCache();
      AvatarWrapper avatar = null;
      if ( avatarCache != null && contact != null ) {
        // The circle is tinted from the display name, so the same name always gets the same
        // colour.
        Drawable circle = getActivity().getResources().getDrawable( R.drawable.avatar_circle );
        circle.setColorFilter( UiCommons.getContactCircleColor( contact.displayName,getActivity() ), PorterDuff.Mode.SRC_ATOP );
        holder.avatarCircle.setImageDrawable( circle );
        avatar = avatarCache.getAvatar( contact.uid );
      }
      bindAvatarImage( contact, holder, avatar, isGroup );
      // Group rows keep the group image; only single contacts with no cached avatar start a
      // background load.
      if ( avatar == null && !isGroup ) {
        // Before Honeycomb, execute() already runs tasks in parallel; later versions need
        // THREAD_POOL_EXECUTOR so avatar loads do not queue one at a time.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
          new AvatarLoadTask3( this, holder, contact, buddy ).execute();
        }
        else {
          new AvatarLoadTask3( this, holder, contact, buddy ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
      }
    }
    Log.log( "GlobalConversationAdapterDelegate", ": setAvatar: holder.block=", holder.blockedIcon );

    if ( holder.blockedIcon != null ) {
      // uriList is looked up again on each bind, so a recycled holder checks the current row's
      // URIs.
      holder.uriList =  ContactHelper.getContactUris( getActivity().getContentResolver(), contact);
      boolean isBlock = false;
      if ( holder.uriList != null ) {
        isBlock = ContactHelper.hasBlockedUri( holder.uriList);
      }
      Log.log( "GlobalConversationAdapterDelegate", ": setAvatar: isBlock=", isBlock, ", holder.uriList=", holder.uriList );
      holder.blockedIcon.setVisibility( isBlock ? View.VISIBLE : View.GONE );
    }
  }

  protected void bindMessageText( TextView messageText, String localUri, Uri remoteUriObj ) {
    CharSequence message;
    if ( BeamApp.getInstance().useUriDisplay ) {
      message=ActivityTracker.getUriDisplayText( getActivity(), remoteUriObj );
    } else {
      message=ActivityTracker.getDisplayText( getActivity(), localUri );
      // When the suffix is on, the number is added only if the contact has more than one URI, e.g.
      // "Anna (555 0101)" to tell her numbers apart.
      if ( BeamApp.getInstance().showUriCountSuffix ) {
        message =
            ActivityTracker.getDisplayText( this.getActivity(), localUri );
        ArrayList<Uri> uris =
            ContactHelper.getContactUris( this.getActivity().getContentResolver(),
                ContactHelper.getContactByAndroidUri( this.getActivity().getContentResolver(),
                    remoteUriObj ) );
        if ( uris != null && uris.size() > 1 ) {
          String shortPhone = PhoneFormatter.formatDisplayNumber( remoteUriObj.toString(), "" );
          message=message + " (" + shortPhone + ")";
        }

      }
    }
    messageText.setText( highlight( getActivity().getResources(), message.toString() ) );
  }

  protected String getHistoryText( HistoryEntry entry ) {
    String msg;
    if ( entry == null ) {
      msg="";
    } else if ( entry.type == HistoryEntry.TYPE_11 ) {
      msg=getActivity().getString( R.string.chat_history_row_msg_location );
    } else if ( entry.type == HistoryEntry.TYPE_13 ) {
      msg=getActivity().getString( R.string.beamdialog_incoming_location_request_title );
    } else if ( entry.type == HistoryEntry.TYPE_8 ) {
      // Transfer state comes from extraFlags: 5 or 6 is failed, 1, 2, 3 or 7 is in progress, any
      // other value shows as finished.
      boolean failed =
          entry.extraFlags == 5 || entry.extraFlags == 6;
      boolean isActive =
          entry.extraFlags == 1 || entry.extraFlags == 3
              || entry.extraFlags == 2
              || entry.extraFlags == 7;
      StringBuilder str = new StringBuilder( 50 );
      // pending is checked first, so a pending entry shows the blocked text even when its flags
      // say failed or active.
      if ( entry.pending ) {
        str.append( getActivity().getString( R.string.chat_history_blocked ) );
      } else if ( failed ) {
        str.append( UiCommons.getFileTransferErrorTitle( getActivity(), entry ) );
      } else if ( isActive ) {
        if ( entry.outgoing ) {
          if ( UiCommons.isStickerEntry( entry ) ) {
            str.append( getActivity().getString( R.string.chat_history_outgoing_transfering_sticker ) );
          } else {
            str.append( getActivity().getString( R.string.chat_history_outgoing_transfering ) );
          }
        } else {
          if ( UiCommons.isStickerEntry( entry ) ) {
            str.append( getActivity().getString( R.string.chat_history_incoming_transfering_sticker ) );
          } else {
            str.append( getActivity().getString( R.string.chat_history_incoming_transfering ) );
          }
        }
      } else {
        if ( entry.outgoing ) {
          if ( UiCommons.isStickerEntry( entry ) ) {
            str.append( getActivity().getString( R.string.chat_history_outgoing_sticker ) );
          } else {
            str.append( getActivity().getString( R.string.chat_history_outgoing ) );
          }
        } else {
          if ( UiCommons.isStickerEntry( entry ) ) {
            str.append( getActivity().getString( R.string.chat_history_incoming_sticker ) );
          } else {
            str.append( getActivity().getString( R.string.chat_history_incoming ) );
          }
        }
      }
      // Sticker entries show only the status line; other transfers add a second line with the
      // content preview.
      if ( !UiCommons.isStickerEntry( entry ) ) {
        str.append( '\n' ).append( UiCommons.getFileTransferPreviewLabel( getActivity(), entry.content ) );
      }
      msg=str.toString();
    } else if ( entry.type == HistoryEntry.TYPE_0 ) {
      msg=entry.content;
    } else if ( entry.type == HistoryEntry.TYPE_9 ) {
      msg=entry.content;
    }
    else {
      msg="";
    }

    return msg;
  }

  /**
   * Returns null when no one is composing for the session; e.g. two composers give "Anna, Ben "
   * plus the composing string.
   */
  protected String getComposingText( String sessionId ) {

    String[] array = this.composers.get( sessionId );
    Log.log(
        "GlobalConversationAdapterDelegate",
        " GenericHistoryRowAdapter: getIsComposingText: composers = ",
        array == null ? 0 : array.length );

    if ( array != null && array.length > 0 ) {
      final StringBuilder buf = new StringBuilder();
      int i = 0;
      final int len = array.length;
      for ( String uri : array ) {
        Log.log(
            "GlobalConversationAdapterDelegate",
            " GenericHistoryRowAdapter: getIsComposingText: composers[i] = ",
            uri );

        buf.append( ChatActivity.getContactName( getActivity().getContentResolver(),
            uri, null, false ) );
        if ( i != len - 1 ) {
          buf.append( ", " );
        }
        i++;
      }
      buf.append( " " + getActivity().getString( R.string.chat_is_composing ) );
      Log.log(
          "GlobalConversationAdapterDelegate",
          " GenericHistoryRowAdapter: getIsComposingText: text = ",
          buf.toString() );

      return buf.toString();
    }
    return null;
  }

  protected void bindStyle( ConversationViewHolder holder, ChatHistoryListItem entry ) {
    // Hidden rows in bold mode never show the unread badge, even if statusText is set.
    if ( BeamApp.getInstance().hideUnreadCount && !entry.chatEntry.visible ) {
      holder.unreadBadge.setVisibility( View.GONE );
      holder.messageText.setTypeface( null, Typeface.BOLD );
      holder.messageText.setTextColor( Color.BLACK );
    } else {
      holder.messageText.setTypeface( null, Typeface.NORMAL );
      holder.messageText.setTextColor( msgColor );
      if ( entry.unreadMsgCountText == null ) {
        holder.unreadBadge.setVisibility( View.GONE );
      } else {
        holder.unreadBadge.setVisibility( View.VISIBLE );
        holder.unreadBadge.setText( entry.unreadMsgCountText );
      }
    }
  }

  @NonNull
  protected String getParticipantNames( GroupChatEntry groupChatEntry ) {
    StringBuilder buf = new StringBuilder();
    List<GroupChatParticipantEntry> groupChatParticipantEntries = groupParticipants.get( groupChatEntry.sessionId );
    // A session with no participant list gives an empty string.
    final int size = groupChatParticipantEntries == null ? 0 : groupChatParticipantEntries.size();
    int i = 0;
    while ( i < size ) {
      GroupChatParticipantEntry userEntry = groupChatParticipantEntries.get( i );
      buf.append( getDisplayName( userEntry.displayName, userEntry.uri ) );
      i++;
      if ( i != size ) {
        buf.append( ", " );
      }
    }
    return buf.toString();
  }

  protected void bindComposing( ConversationViewHolder holder, String sessionId ) {
    // set the entry text
    String txt = getComposingText( sessionId );
    if ( txt != null ) {
      PhoneFormatter.setTextViewText( holder.composingText, txt );
      holder.composingText.startAnimation( AnimationUtils.loadAnimation(
          getActivity(),
          R.anim.fadein ) );
      PhoneFormatter.startAnimationDrawable( holder.composingAnimation );
      PhoneFormatter.setViewVisibility( holder.composingText, View.VISIBLE );
    } else {
      PhoneFormatter.setViewVisibility( holder.composingText, View.GONE );
      PhoneFormatter.stopAnimationDrawable( holder.composingAnimation );
      holder.composingText.startAnimation( AnimationUtils.loadAnimation( getActivity(),
          R.anim.fadeout ) );
    }
  }

  protected void bindMessageUris( TextView messageText, String localUri, ArrayList<Uri> remoteUriObjs ) {

    CharSequence message = null;
    if ( BeamApp.getInstance().useUriDisplay ) {
      // With URI display on, an empty remoteUriObjs list leaves message null, so the view's text
      // is cleared.
      for ( Uri remote : remoteUriObjs ) {
        if ( message == null ) {
          message=ActivityTracker.getUriDisplayText( getActivity(), remote );
        } else {
          message=TextUtils.concat( message, ", ", ActivityTracker.getUriDisplayText( getActivity(), remote ) );
        }
      }
    } else {
      message=ActivityTracker.getDisplayText( getActivity(), localUri );
    }
    messageText.setText( message );
  }

  protected void bindClickListeners( Contact contact, final ConversationViewHolder holder,
      String uri, String initialsText, String displayName ) {
    // Both avatarImage and avatarCircle are used without null checks, so the layout must contain
    // both when clicking is enabled.
    if ( BeamApp.getInstance().clickable ) {
      holder.avatarImage.setOnClickListener( new NameClickListener( this, uri,
          contact, holder, initialsText, displayName ) );
      holder.avatarCircle.setOnClickListener( new ContactClickListener2( this, contact, initialsText,
          uri, displayName ) );
    }
  }

  protected String getRemoteNames( HistoryEntry entry ) {
    if ( entry.remoteDisplayName == null ) {
      Log.log( "GlobalConversationAdapterDelegate", " entry.remoteUri : ", entry.remoteUri );
      // remoteUri is a comma separated list; each part is resolved on its own and joined with ",
      // ".
      final String[] uriArray = entry.remoteUri.split( "," );
      final StringBuilder buf = new StringBuilder(100);
      int i = 0;
      for ( String uri : uriArray ) {
        if ( i != 0)
          buf.append( ", " );
        buf.append( getDisplayName( uri, null ) );
        i++;
      }
      // The joined names are stored back on the entry, so later calls return them without
      // resolving again.
      entry.remoteDisplayName = buf.toString();
      if ( entry.remoteDisplayName == null )
        entry.remoteDisplayName = "";
    }
    return entry.remoteDisplayName;
  }

  /**
   * Looks in the contact cache first, then the content resolver; a resolver hit is added to the
   * cache under the given uri.
   */
  public static Contact getContact( Context context, String uri, String displayName ) {

    boolean isInCache = false;
    Contact contact = null;
    Log.log("GlobalConversationAdapterDelegate", " getContact: uri=", uri, ", displayName=", displayName);
    ContactCache cache = BeamApp.getContactCache();
    if ( cache != null ) {
      contact=cache.getContact( uri );
      isInCache=( contact != null );
    }
    if ( contact == null ) {
      contact = ContactHelper.getContactByAndroidUri( context.getContentResolver(), new Uri( uri, displayName ) );
      if ( contact != null ) {
        // This is reached when the cache lookup found nothing, including when getContactCache
        // returned null above.
        BeamApp.getContactCache().putContact( uri, contact );
      }
    }
    Log.log("GlobalConversationAdapterDelegate", " getContact: contact=", contact == null ? null : contact.displayName, ", foundInCache=", isInCache);

    return contact;
  }


  protected String getDisplayName( String remoteUri, String displayName ) {
    // For "tel:invalid" the given name is used as is; if it is null the contact lookup still runs.
    if ( "tel:invalid".equals( remoteUri ) ) {
      if ( displayName != null ) {
        return displayName;
      }
    }
    Contact contract = getContact(getActivity(), remoteUri, displayName );
    if ( contract == null ) {
      return getActivity().getString( R.string.contact_unknown );
    }
    return contract.displayName;
  }

  /**
   * Exactly one of avatarImage and initialsText is shown for a single contact; avatarCircle is
   * hidden only behind a real bitmap.
   */
  void bindAvatarImage( Contact contact, ConversationViewHolder holder,
      AvatarWrapper avatar, boolean isGroup ) {

    if ( isGroup ) {
      holder.avatarImage.setImageResource( R.drawable.avatar_b_group_default );
      holder.avatarImage.setVisibility( View.VISIBLE );
      holder.avatarCircle.setVisibility( View.VISIBLE );
      holder.initialsText.setVisibility( View.INVISIBLE );
    } else {
      if ( avatar != null && avatar.bitmap != null ) {
        holder.avatarImage.setImageBitmap( avatar.bitmap );
        holder.avatarImage.setVisibility( View.VISIBLE );
        holder.avatarCircle.setVisibility( View.INVISIBLE );
        holder.initialsText.setVisibility( View.INVISIBLE );
      } else {
        String displayName = UiCommons.getContactDisplayName( contact );
        if ( TextUtils.isEmpty( displayName ) ) {
          holder.avatarImage.setImageResource( R.drawable.avatar_b_default );
          holder.avatarImage.setVisibility( View.VISIBLE );
          holder.avatarCircle.setVisibility( View.VISIBLE );
          holder.initialsText.setVisibility( View.INVISIBLE );
        } else {
          holder.initialsText.setText( displayName );
          holder.initialsText.setTextColor( UiCommons.getAvatarTextColor( getActivity() ) );
          holder.avatarImage.setVisibility( View.INVISIBLE );
          holder.avatarCircle.setVisibility( View.VISIBLE );
          holder.initialsText.setVisibility( View.VISIBLE );
        }
      }
    }
  }

  protected void bindName( ConversationViewHolder holder, Buddy buddy, Contact contact ) {

    if ( holder.nameText != null ) {

      String displayName;
      if ( contact == null ) {
        displayName=null;
      } else {
        displayName=contact.displayName;
      }
      String unknown;

      // The literal fallback is used only when there is no activity to read resources from.
      if ( getActivity() == null ) {
        unknown = "unKnown";
      } else {
        unknown=getActivity().getString( R.string.contact_unknown );
      }

      displayName=PhoneFormatter.resolveDisplayName( buddy, displayName, unknown );

      holder.nameText.setText( ActivityTracker.getDisplayText( getActivity(), displayName ) );
    }

    if ( holder.presenceIcon != null ) {
      if ( presenceEnabled && buddy != null ) {
        UiCommons.refreshPresenceState( holder.presenceIcon, buddy );
      } else {
        if ( holder.presenceIcon != null ) {
          holder.presenceIcon.setVisibility( View.INVISIBLE );
        }
      }
    }
  }

  @Override
  public void bindViewHolder( @NonNull List<Object> items, int position, @NonNull RecyclerView.ViewHolder holder ) {

  }

  protected boolean presenceEnabled;
  protected int msgColor;
  protected ColorStateList dateColor;
  protected LayoutInflater inflater;
  protected Activity activity;

  /**
   * Concurrent map, since LoadRcsUidMapTask-style loading may fill it off the UI thread while rows
   * read it.
   */
  protected final ConcurrentHashMap<String,String> uidsWithCapabilities = new ConcurrentHashMap<>();
  protected HashMap<String,List<GroupChatParticipantEntry>> groupParticipants;
  protected HashMap<String,HistoryEntry> historyEntries;

}
