package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.technologyservices.cme.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * The tab bar of the home screen: one view per tab in the activity's layout. A tap selects the
 * tab and tells the CallBack; a tap on the tab already selected asks it to refresh that page.
 * The history tab carries the unread message count.
 */
public class PagerTab implements View.OnClickListener {

    /**
     * The home tabs. The ordinal is stored as the last shown tab, so the order stays.
     */
    public enum PagerTabType {
        TAB_DIALER, TAB_CONTACTS, TAB_HISTORY, TAB_PROFILE, TAB_MENU
    }

    public interface CallBack {
        void onTabSelected(PagerTabType tabType);

        void onTabRefresh(PagerTabType tabType);
    }

    private final Map<PagerTabType, View> tabs = new EnumMap<PagerTabType, View>(PagerTabType.class);
    private Activity activity;
    private CallBack callBack;
    private PagerTabType selectedTab;
    private TextView unreadIndicator;

    public void setup(Activity activity, CallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        tabs.clear();
        addTab(PagerTabType.TAB_DIALER, R.id.home_tab_dialer);
        addTab(PagerTabType.TAB_CONTACTS, R.id.home_tab_contacts);
        addTab(PagerTabType.TAB_HISTORY, R.id.home_tab_history);
        addTab(PagerTabType.TAB_PROFILE, R.id.home_tab_profile);
        addTab(PagerTabType.TAB_MENU, R.id.home_tab_menu);
        unreadIndicator = (TextView) activity.findViewById(R.id.home_tab_history_count);
    }

    private void addTab(PagerTabType type, int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(this);
            tabs.put(type, view);
        }
    }

    @Override
    public void onClick(View v) {
        for (Map.Entry<PagerTabType, View> tab : tabs.entrySet()) {
            if (tab.getValue() == v) {
                PagerTabType type = tab.getKey();
                if (type == selectedTab) {
                    callBack.onTabRefresh(type);
                } else {
                    if (type != PagerTabType.TAB_MENU) {
                        selectTab(type);
                    }
                    callBack.onTabSelected(type);
                }
                return;
            }
        }
    }

    /**
     * Marks the tab selected, without telling the CallBack.
     */
    public void selectTab(PagerTabType tabType) {
        selectedTab = tabType;
        for (Map.Entry<PagerTabType, View> tab : tabs.entrySet()) {
            tab.getValue().setSelected(tab.getKey() == tabType);
        }
    }

    public PagerTabType getSelectedTab() {
        return selectedTab;
    }

    /**
     * Reapplies the selection to the tab views.
     */
    public void refreshState(Context context) {
        if (selectedTab != null) {
            selectTab(selectedTab);
        }
    }

    /**
     * The dialer tab shows activated while a call is going on.
     */
    public void refreshDialerState(Context context) {
        View dialer = tabs.get(PagerTabType.TAB_DIALER);
        if (dialer != null) {
            boolean inCall = false;
            try {
                inCall = VoiceCallHandler.getInstance().hasForegroundCall();
            } catch (Exception e) {
                // no call service yet
            }
            dialer.setActivated(inCall);
        }
    }

    /**
     * Shows the unread message count on the history tab, hidden when there is none.
     */
    public void refreshIndicators() {
        if (unreadIndicator == null || activity == null) {
            return;
        }
        int unread = ActivityTracker.getUnreadMessageCount(activity);
        unreadIndicator.setText(String.valueOf(unread));
        unreadIndicator.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the CallBack to refresh the contacts page, whose buddies changed.
     */
    public void refreshBuddies() {
        if (callBack != null && selectedTab == PagerTabType.TAB_CONTACTS) {
            callBack.onTabRefresh(PagerTabType.TAB_CONTACTS);
        }
    }

    public void refreshLayout() {
        for (View tab : tabs.values()) {
            tab.requestLayout();
        }
    }
}
