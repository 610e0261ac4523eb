/*
 * Sign-in step that walks the user through a fixed queue of runtime permission groups and shows
 * each outcome as a row in a RecyclerView. The first tap on the button swaps the intro content for
 * the list and calls checkPermissionList, which rebuilds the queue and starts
 * checkNextPermissions. Each step hands one group to PermissionHelper through setupPermission.
 * Results come back through PermissionCallback or onRequestPermissionsResult, and both end in
 * addPermission, which records the status and posts the next step. After the queue is done with no
 * refusal, a later tap calls notifyLoadingStarted; otherwise the tap shows an alert dialog.
 */
package com.meldevo.beam.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldevo.beam.adapter.PermissionAdapter;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.models.PermissionResult;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionsFragment extends SignInFragment implements View.OnClickListener {


    /**
     * Index in permissionQueue of the next group to request; resetState sets it to 0 and
     * checkNextPermissions advances it before each request.
     */
    private int permissionIndex = 0;

    /**
     * Holds the latest isNeverAskAgain answer for a refusal, written here and by
     * PermissionCallback; cleared by resetState.
     */
    boolean rationaleShown =false;

    /**
     * Set to true only when the queue ends with no refused group, or below Android M. Nothing here
     * sets it back to false.
     */
    private boolean allPermissionsHandled=false;

    private LinearLayout buttonLayout;

    private LinearLayout contentLayout;
    private RecyclerView recyclerView;

    private PermissionAdapter permissionAdapter;

    public static final String LOG_TAG = "a";

    /**
     * Maps each queued type to its permission array; getPermissionKey uses it in reverse, from
     * array content to type.
     */
    private HashMap<PermissionType, String[]> permissionGroups;

    /**
     * Latest status per group as recorded by addPermission; canContinue scans it for refusals.
     */
    private HashMap<PermissionType, Integer> permissionStatuses;

    /**
     * Groups in the order they are requested; filled by resetState.
     */
    private ArrayList<String[]> permissionQueue;

    private ArrayList<PermissionResult> permissionList;


    public PermissionsFragment() {
        Log.log(LOG_TAG, "method PermissionsFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.log(LOG_TAG, "method onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log(LOG_TAG, "method onCreateView");
        // Passing false leaves attaching the view to the fragment manager, which adds it to the
        // container itself.
        return inflater.inflate(R.layout.signin_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.log(LOG_TAG, "method onViewCreated");
        initialize(view);
        setListeners();

    }

    private void initialize(View view) {
        Log.log(LOG_TAG, "method initialize");
        contentLayout = (LinearLayout) view.findViewById(R.id.service_signin_permission_content);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_permission_signin);
        buttonLayout = (LinearLayout) view.findViewById(R.id.service_signin_permission_button);
        // Runs after the views are found, because config uses recyclerView and contentLayout.
        config();
    }

    private void config() {
        Log.logToSinks(LOG_TAG, "method config");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setAutoMeasureEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new ListSpacingDecoration(10));
        permissionList =new ArrayList<>();
        // The adapter is not attached here; addPermission sets it on the RecyclerView when results
        // arrive.
        permissionAdapter = new PermissionAdapter(this, permissionList);
        // The intro content starts visible and the list hidden. onClick tests this visibility to
        // tell the first tap from later ones.
        contentLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showPermissionList() {
        Log.logToSinks(LOG_TAG, "method startCheckPermissionList");
        contentLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Checking starts only once the list is showing, so the first result row appears in a
        // visible list.
        checkPermissionList();
    }

    private void setListeners() {
        Log.log(LOG_TAG, "method setListener");
        buttonLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.log(LOG_TAG, "method onActivityCreated");
    }

    @Override
    public void onClick(View view) {
        Log.log(LOG_TAG, "method onClick");
        if (view.getId() == buttonLayout.getId()) {

            // First tap: the intro is still visible, so switch to the list and start the walk.
            if (contentLayout.getVisibility() == View.VISIBLE) {
                showPermissionList();
            } else {
                // The flag is still false while requests are running and after any group ended
                // refused, so those taps show the dialog instead of continuing.
                if (allPermissionsHandled){
                    notifyLoadingStarted();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(DialogHelper.buildTitleSpannableFromResources(getActivity(), R.string.permission_dialog_title, 0))
                            .setMessage(R.string.signin_permission_mandary_dialog)
                            .setPositiveButton(R.string.dialog_ok, new DismissDialogListener(this));
                    builder.show();
                }
            }
        }
    }



    /**
     * These arrays serve both as queue entries and as map values. getPermissionKey matches them by
     * content with Arrays.equals, so each queued array must differ from the others.
     */
    public static final String STORAGE_PERMISSIONS[] = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String PHONE_STATE_PERMISSIONS[] = new String[]{
            android.Manifest.permission.READ_PHONE_STATE};

    public static final String RECORD_AUDIO_PERMISSIONS[] = new String[]{
            android.Manifest.permission.RECORD_AUDIO};

    public static final String LOCATION_PERMISSIONS[] = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final String CONTACTS_PERMISSIONS[] = new String[]{
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS};

    public static final String CAMERA_PERMISSIONS[] = new String[]{
            android.Manifest.permission.CAMERA};



    public static final String CAMERA_STORAGE_PERMISSIONS[] = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Rebuilds the queue and both maps from scratch. Because the status map is new, statuses from
     * an earlier walk are forgotten, and canContinue judges only the new walk.
     */
    public void resetState(){
        Log.logToSinks(LOG_TAG,"method initializeContent ");
        rationaleShown = false;
        permissionIndex = 0;
        permissionGroups =  new HashMap<>();
        permissionQueue = new ArrayList<>();
        permissionStatuses = new HashMap<>();

        // Queue order is prompt order: phone state, contacts, audio recording, then storage.
        permissionQueue.add(PHONE_STATE_PERMISSIONS);
        permissionGroups.put(PermissionType.Calls, PHONE_STATE_PERMISSIONS);

        permissionQueue.add(CONTACTS_PERMISSIONS);
        permissionGroups.put(PermissionType.Contacts, CONTACTS_PERMISSIONS);

        permissionQueue.add(RECORD_AUDIO_PERMISSIONS);
        permissionGroups.put(PermissionType.Record, RECORD_AUDIO_PERMISSIONS);

        permissionQueue.add(STORAGE_PERMISSIONS);
        permissionGroups.put(PermissionType.Storage, STORAGE_PERMISSIONS);
    }


    public void checkPermissionList(){
        Log.logToSinks(LOG_TAG,"method checkPermissionList ");
        resetState();
        checkNextPermissions();
    }

    public void setupPermission(final Activity activity, final PermissionType permissionType, final String[] requestedPermissions){

        Log.logToSinks(LOG_TAG,"method setupPermission ");
        // With any null argument nothing is checked, so no result arrives and no next step is
        // posted from here.
        if (activity!=null && requestedPermissions!=null && permissionType!=null) {
            PermissionCallback permissionCallback = new PermissionCallback(this, activity, requestedPermissions, permissionType);
            // Only the first permission of the group is checked; PermissionCallback asks for the
            // whole group when a prompt is needed.
            PermissionHelper.checkPermission(activity, requestedPermissions[0], permissionCallback);
        }

    }

    /**
     * Retries one group from a recorded result. Status 102 opens the app settings page, and any
     * other status runs the group through PermissionHelper again. A null result is ignored.
     */
    public void checkPermissionOption(PermissionResult option ){
        if (option!=null) {
            // 102: denied with "never ask again", only the settings screen can grant it
            if (option.getStatus()==102) {
                Log.logToSinks(LOG_TAG,"method checkPermissionOption: name permission = "+option.getName());
                openSettingsApp(option);
            } else {
                Log.logToSinks(LOG_TAG,"method checkPermissionOption: name permission = "+option.getName());
                setupPermission(getActivity(), option.getPermissionType(), option.getDetails());
            }
        }
    }

    public void openSettingsApp(PermissionResult results){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI for this app, which the details-settings action needs to open this
        // app's page.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        Log.logToSinks(LOG_TAG,"method openSettingsApp");
        // Started from the activity with request code 13, the code onActivityResult below reacts
        // to.
        this.getActivity().startActivityForResult(intent,13);
    }



    /**
     * Common sink for every result. It adds a list row, scrolls to it, stores the status and then
     * posts checkNextPermissions. The post happens even when result is null, so the walk still
     * moves on.
     */
    final void addPermission(PermissionResult result) {
        if (result != null) {
            Log.logToSinks(LOG_TAG, "method addPermission : permission name =" + result.getName() + " status =" + getStatusLabel(result));

            permissionAdapter.addPermission(result);
            permissionAdapter.notifyDataSetChanged();
            // Setting the adapter on each call attaches it the first time; later calls set the
            // same adapter again.
            recyclerView.setAdapter(permissionAdapter);
            // Scrolls to the newest row: with 3 rows, this is position 2.
            recyclerView.scrollToPosition(permissionAdapter.getItemCount()-1);
            // put replaces any earlier status for the same type, so a retried group keeps only its
            // newest status.
            permissionStatuses.put(result.getPermissionType(),result.getStatus());
            Log.logToSinks(LOG_TAG, "method onPermissionGranted : permission =" + result.getName());

        }

        // Posting with zero delay defers the next request until the current callback has returned,
        // rather than starting a new prompt from inside it. new Handler() binds to the calling
        // thread's Looper.
        Handler handler = new Handler();
        handler.postDelayed(new ResumePermissionRunnable(this), 0);

    }

    /**
     * Used only for log text here. Statuses other than 100, 101 and 102, or a null result, give an
     * empty string.
     */
    private String getStatusLabel(PermissionResult option ){

        String statusLabel = "";
        if (option!=null) {
            switch (option.getStatus()){
                case 101 :{
                    statusLabel = "Allow";
                    break;
                }
                case 100 :{
                    statusLabel = "Refuse";
                    break;
                }
                case 102 :{
                    statusLabel = "Never ask again";
                    break;
                }
            }

        }

        return statusLabel;
    }

    final void checkNextPermissions(){
        // Below Android M, permissions are granted at install, so the queue is never walked and
        // every group counts as handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // nothing to request before Android M
            allPermissionsHandled = true;
        }else{
            Log.logToSinks(LOG_TAG, "method checkNextPermissions");

            // Takes the group at permissionIndex, finds its type by content, advances the index
            // and then starts the check. The index moves before the request is made.
            if (hasNextPermission()) {
                String[] requestedPermissions = permissionQueue.get(permissionIndex);
                PermissionType permissionType = getPermissionKey(permissionGroups,requestedPermissions);
                permissionIndex++;
                setupPermission(this.getActivity(), permissionType, requestedPermissions);

            }else{
                // Any group recorded as 100 or 102 leaves the flag false, so the button keeps
                // showing the dialog.
                if (canContinue()) {
                    allPermissionsHandled = true;
                }else{
                    if (rationaleShown) {

                    }
                }
            }
        }

    }


    /**
     * Collects the enum names of all types whose array equals requestedPermissions by content,
     * which is normally zero or one name. Returns null when either argument is null and an empty
     * list when nothing matches.
     */
    public static ArrayList<String> getPermissionNames(HashMap<PermissionType, String[]> permissionGroups,String[] requestedPermissions ){
        ArrayList<String> permissionNames=null;
        if (permissionGroups!=null && requestedPermissions!=null ) {
            permissionNames = new ArrayList<>();
            for (Map.Entry<PermissionType, String[]> entry : permissionGroups.entrySet()) {
                if (Arrays.equals(entry.getValue(),requestedPermissions)) {
                    permissionNames.add(entry.getKey().name());
                }
            }
        }

        return permissionNames;
    }

    private boolean hasNextPermission() {
        boolean hasNext;
        // index <= size-1 is the same as index < size: with 4 groups, indices 0 to 3 are
        // requested, and index 4 ends the walk.
        hasNext = permissionQueue!=null && permissionIndex<=(permissionQueue.size()-1);

        Log.logToSinks(LOG_TAG, "method isAskNextPermission : " + hasNext);
        return hasNext;
    }

    /**
     * Returns false on the first status of 100 or 102. It returns true when the map exists and
     * holds no such status, including when it is empty, and false when the map is null.
     */
    private boolean canContinue(){
        boolean hasAll = false;
        if (permissionStatuses!=null) {
            hasAll = true;
            for (Map.Entry<PermissionType,Integer> entry : permissionStatuses.entrySet()){
                // 100: refused, 102: never ask again
                if (entry.getValue().intValue()==100 || entry.getValue().intValue()==102) {
                    return false;
                }
            }
        }

        Log.logToSinks(LOG_TAG, "method isAllPermissionsNeedToContinue : " + hasAll);
        return hasAll;
    }

    /**
     * Reverse lookup from array content to type. If several entries matched, the last one iterated
     * would win, and HashMap iteration order is unspecified. Returns null for null input or no
     * match.
     */
    public static PermissionType getPermissionKey(HashMap<PermissionType, String[]> permissionGroups,String[] requestedPermission ){
        PermissionType permissionType=null;

        if (permissionGroups!=null) {
            for (Map.Entry<PermissionType, String[]> entry : permissionGroups.entrySet()) {
                if (requestedPermission!=null && Arrays.equals(requestedPermission,entry.getValue())) {
                    permissionType = entry.getKey();
                    Log.logToSinks(LOG_TAG, "method getPermissionKey : " + permissionType.name());
                }
            }
        }

        return permissionType;
    }


    /**
     * Splits a compound type name at "And" into lines: CameraAndStorage gives "Camera\nStorage\n".
     * Other names are returned unchanged, with no trailing newline.
     */
    public static String getKeyName(PermissionType permissionType){
        String result = "";
        if (permissionType!=null && permissionType.name().contains("And") ){
            String[] items = permissionType.name().split("And");
            for (String str: items){
                result = result+str+"\n";
            }
        }else {
            result = permissionType.name();
        }
        Log.logToSinks(LOG_TAG, "method getKeyName : " + result);
        return result;
    }

    /**
     * Like getKeyName but for a list, and every line ends with a newline: ["Calls",
     * "CameraAndStorage"] gives "Calls\nCamera\nStorage\n". A null list gives an empty string.
     */
    public static String getKeysDisplayText(ArrayList<String> keys){
        String result = "";
        if (keys!=null ){
            for (String key: keys){
                if (key.contains("And")) {
                    String[] subKeys = key.split("And");
                    for (String subKey : subKeys) {
                        result = result + subKey + "\n";
                    }
                }else{
                    result = result + key +"\n";
                }
            }
        }
        Log.logToSinks(LOG_TAG, "method getKeyName : " + result);
        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.logToSinks(LOG_TAG, " method onRequestPermissionsResult: requestCode=" + requestCode);
        boolean allGranted = true;
        String deniedPermission = null;
        // 12 is the request code used by PermissionCallback
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else {


            // Matches the array the system passes back, so it must have the same content and order
            // as the queued array to find a type.
            final PermissionType permissionType  = getPermissionKey(permissionGroups, permissions);

            // Stops at the first denial. For example, storage with write granted and read denied
            // records read as deniedPermission. An empty permissions array leaves allGranted true,
            // which leads to a 101 result.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    allGranted = false;
                    deniedPermission = permissions[i];
                    break;
                }
            }

            if (!allGranted) {
                // With no matching type, a denial records nothing; addPermission is not called, so
                // no next step is posted.
                if (permissionType != null) {

                    // Asks about the first denied permission only, and that answer alone decides
                    // between 102 and 100 for the whole group.
                    rationaleShown  = PermissionController.isNeverAskAgain(getActivity(), deniedPermission);
                    if (rationaleShown) {
                        PermissionResult option = new PermissionResult(permissionType, permissions,102);
                        addPermission(option);
                        Log.logToSinks(LOG_TAG, " method onRequestPermissionsResult : Some Permission is Denied : " + option.getName());

                    } else {
                        PermissionResult option = new PermissionResult(permissionType, permissions,100);
                        addPermission(option);
                        Log.logToSinks(LOG_TAG, " method onRequestPermissionsResult : Some Permission is Denied : " + option.getName());

                    }
                }
                return;
            }  else{
                // Every entry granted: status 101 for the whole group.
                PermissionResult option = new PermissionResult(permissionType,permissions, 101);
                addPermission(option);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.logToSinks(LOG_TAG, "method onActivityResult");
        // 13: returning from the app settings screen
        if (requestCode == 13){
            rationaleShown = false;
            checkPermissionList();
        }
    }

}
