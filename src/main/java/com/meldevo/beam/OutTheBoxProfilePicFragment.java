/*
 * Lets the user choose a profile picture on one page of OutTheBoxActivity, from a row of example
 * images, from the gallery or from the camera. onCreateView reads the launch arguments: action
 * value 1 or 2 shows the current avatar and opens the camera or the gallery at once, and any other
 * value builds the example row with one dot per image. Gallery and camera results come back
 * through onActivityResult. They either go through CropImageActivity under request code 9999 or
 * are copied on a worker thread, and end in saveAvatar, which stores and uploads on its own
 * thread. imageViews and dotViews are parallel lists: entry i of one belongs to entry i of the
 * other.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.AppPreferences;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.tool.FileUtils;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;

import oblafen.device.DeviceSupport;

/**
 * Also the click listener for every button and example image it creates; onClick tells them apart
 * by view id and by membership in imageViews.
 */
public class OutTheBoxProfilePicFragment extends BaseFragment implements View.OnClickListener
{
    //------------------------------------------------------------------------
    private static final int DOT_INACTIVE_COLOR = Color.parseColor("#33FFFFFF");
    //------------------------------------------------------------------------
    public static final int[] imageResIds = new int[] { };
    //------------------------------------------------------------------------
    private final int noSelection = -1;
    //------------------------------------------------------------------------
    private final int defaultIndex = 1;
    //------------------------------------------------------------------------
    private ArrayList<ImageView> imageViews;
    //------------------------------------------------------------------------
    private ArrayList<TextView> dotViews;
    //------------------------------------------------------------------------
    private String lastPath;
    //------------------------------------------------------------------------
    private View nextButton;
    //------------------------------------------------------------------------
    private int nextViewId;
    //------------------------------------------------------------------------
    private ProgressDialog progressDialog;
    //------------------------------------------------------------------------
    private boolean loadProgressively;
    //------------------------------------------------------------------------
    private ImageView profileImageView;
    //------------------------------------------------------------------------
    private final int noValue = -1;
    //------------------------------------------------------------------------
    protected boolean layoutCentered = false;
    //------------------------------------------------------------------------
    View rootView;
    //------------------------------------------------------------------------
    private int actionValue = 0;
    //------------------------------------------------------------------------

    //------------------------------------------------------------------------
    private View firstImageView = null;
    //------------------------------------------------------------------------
    private boolean busy = false;
    //------------------------------------------------------------------------
    boolean retryAllowed = true;

    //------------------------------------------------------------------------
    private final Runnable publishSuccessTask;
    //------------------------------------------------------------------------
    private final Runnable publishFailureTask;

    //========================================================================
    {
        // Each task holds this fragment and shows a toast when run, so it must run on a thread
        // with a Looper, as Toast requires.
        this.publishSuccessTask = new PublishSuccessToastTask(this);
        this.publishFailureTask = new PublishFailureToastTask(this);
    }

    //------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Ids for created images and dots come from ++nextViewId, so the first image gets 9001,
        // its dot 9002 and the next image 9003; the counter restarts on each onCreate.
        nextViewId = 9000;
        lastPath = null;
        // Recreated here, so both lists are empty before onCreateView fills them; selectImage,
        // clearSelection and onClick read them.
        imageViews = new ArrayList<ImageView>();
        dotViews = new ArrayList<TextView>();
    }

    /**
     * Puts both launch options into the fragment's arguments, which onCreateView reads back under
     * the same keys: actionValue 1 opens the camera, 2 the gallery, and anything else shows the
     * example images.
     */
    public static OutTheBoxProfilePicFragment newInstance(boolean isLoadProgressively, int actionValue)
    {
        OutTheBoxProfilePicFragment fragment = new OutTheBoxProfilePicFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_LOAD_PROGRESSIVELY", isLoadProgressively);
        args.putInt("ACTION_VALUE", actionValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.log("OutTheBoxProfilePicFragment: onCreateView");


        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.out_the_box_profile_pic, container, false);

        nextButton = rootView.findViewById(R.id.otb_profile_pic_next);
        // The next, back, camera and gallery buttons all route to onClick below.
        nextButton.setOnClickListener(this);

        rootView.findViewById(R.id.otb_profile_pic_back).setOnClickListener(this);
        // alreadyAccepted comes from BaseFragment; the back button is hidden when it is set or
        // when the app has otbBackEnabled turned off.
        if (alreadyAccepted || !BeamApp.getInstance().otbBackEnabled)
        {
            rootView.findViewById(R.id.otb_profile_pic_back).setVisibility(View.GONE);
        }

        // Hiding the camera button does not stop action value 1 from calling onClick with it
        // below, which still starts the camera.
        PackageManager pm = getContext().getPackageManager();
        rootView.findViewById(R.id.otb_profile_pic_take_photo).setOnClickListener(this);
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            // not running on a device with a camera so hide
            rootView.findViewById(R.id.otb_profile_pic_take_photo).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.otb_profile_pic_camera_roll).setOnClickListener(this);

        profileImageView = (ImageView) rootView.findViewById(R.id.otb_profile_pic);

        HorizontalScrollView sv = (HorizontalScrollView) rootView.findViewById(R.id.otb_profile_pic_scroll);
        sv.requestDisallowInterceptTouchEvent(true);

        // Hard cast: the host must be OutTheBoxActivity or this throws ClassCastException.
        OutTheBoxActivity otbActivity = (OutTheBoxActivity) getActivity();
        String nextText = otbActivity.getNextButtonText(this);
        TextView nextTextView = (TextView) nextButton.findViewById(R.id.otb_profile_pic_next_text);
        nextTextView.setText(nextText);

        // Containers for the example images and their dots
        LinearLayout imageContainer = (LinearLayout) rootView.findViewById(R.id.examples_container);
        LinearLayout dotContainer = (LinearLayout) rootView.findViewById(R.id.otb_profile_pic_dot_layout);

        // When the resource asks for centering, ProfilePicLayoutListener pads the example row on
        // the first layout pass and removes itself on a later pass once layoutCentered is true.
        if (getResources().getBoolean(R.bool.out_the_box_profile_pic_centered))
        {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ProfilePicLayoutListener(this, imageContainer));
        }

        // Without arguments, loadProgressively stays false and actionValue stays 0 (the field
        // defaults), so every example image is built and shown.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            loadProgressively = arguments.getBoolean("IS_LOAD_PROGRESSIVELY", false);
            actionValue = arguments.getInt("ACTION_VALUE", 0);
        }

        // Direct modes: the current avatar replaces the example row, and the gallery (2) or camera
        // (1) is launched by calling onClick with that button. The example lists stay empty, and
        // onActivityResult skips to the next page if the user backs out.
        if (actionValue == 2)
        {
            showCurrentAvatar();
            onClick(rootView.findViewById(R.id.otb_profile_pic_camera_roll));
        }
        else if (actionValue == 1)
        {
            showCurrentAvatar();
            onClick(rootView.findViewById(R.id.otb_profile_pic_take_photo));
        }
        else
        {

            int index = 0;
            for (int imageResId : imageResIds)
            {
                // Visible unless loading progressively; in that case only indexes 0 to 2 start
                // visible and animateImageReveal shows the rest later.
                ImageView iv = createImageView(imageResId, !loadProgressively || (loadProgressively && index < 3));
                TextView tv = createDotView();

                imageContainer.addView(iv);
                dotContainer.addView(tv);


                // Both lists are filled in the same order, so selectImage can match dot i to image
                // i.
                imageViews.add(iv);
                dotViews.add(tv);

                if (firstImageView == null)
                {
                    firstImageView = iv;
                }

                index++;
            }
        }

        return rootView;
    }

    //------------------------------------------------------------------------
    private void showCurrentAvatar()
    {
        // Hides the button layout, retitles the page for editing and shows the stored avatar, or
        // the round placeholder drawable when none is stored.
        rootView.findViewById(R.id.otb_profile_pic_button_layout).setVisibility(View.GONE);

        TextView title = (TextView) rootView.findViewById(R.id.otb_profile_pic_select_text);
        title.setText(getString(R.string.beamdialog_edit_picture_title));

        Bitmap bitmap = MyProfile.getInstance(getActivity().getApplicationContext()).getProfile().getAvatar();
        if (bitmap == null)
        {
            profileImageView.setImageResource(R.drawable.avatar_round_big);
        }
        else
        {
            profileImageView.setImageBitmap(bitmap);
        }

        profileImageView.setVisibility(View.VISIBLE);
    }

    //------------------------------------------------------------------------
    public void animateImageReveal()
    {
        // Only acts in progressive mode, where onCreateView left the images from index 3 on
        // hidden.
        if (loadProgressively)
        {
            int index = 0;

            for (View iv : imageViews)
            {
                if (index >= 3)
                {
                    // Staggered delay of index*50-150 ms: index 3 shows at once, 4 after 50 ms, 5
                    // after 100 ms, each 50 ms after the one before.
                    ActivityTracker.getHandler().postDelayed(new ShowImageViewTask(this, iv), (index * 50) - 150);
                }
                index++;
            }
        }
    }

    //------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        super.onPause();

        Log.log("OutTheBoxProfilePicFragment: onPause");

        // Hides the soft keyboard when leaving the page.
        hideKeyboard();
    }

    //------------------------------------------------------------------------
    private void hideKeyboard()
    {
        View v = getActivity().getCurrentFocus();
        // Only when some view has focus, since the window token comes from that view.
        if (v != null)
        {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            final int flags = InputMethodManager.HIDE_NOT_ALWAYS;
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), flags);
        }
    }

    //------------------------------------------------------------------------
    public ImageView createImageView(int resId, boolean isVisible)
    {
        // Builds one example thumbnail: 120dp square, 10dp left and right margins and 15dp bottom
        // padding, with a selector background so setSelected shows the choice.
        ImageView imageView = new ImageView(getActivity());
        if (!isVisible)
        {
            imageView.setVisibility(View.GONE);
        }

        // A unique id is needed because selectImage finds the clicked image by id.
        imageView.setId(++nextViewId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiCommons.dpToPx(getActivity(), 120.0F), UiCommons.dpToPx(getActivity(), 120.0F));
        layoutParams.setMargins(UiCommons.dpToPx(getActivity(), 10.0F), 0, UiCommons.dpToPx(getActivity(), 10.0F), 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(0, 0, 0, UiCommons.dpToPx(getActivity(), 15.0F));
        imageView.setBackgroundResource(R.drawable.otb_profile_container_sel);
        imageView.setImageResource(resId);
        // onClick recognises these views through imageViews.contains, not by a fixed id.
        imageView.setOnClickListener(this);
        return imageView;
    }

    //------------------------------------------------------------------------
    public TextView createDotView()
    {
        // Builds one page indicator dot: a serif "." at 45sp, top-aligned, in the faint inactive
        // colour.
        TextView view = new TextView(getActivity());
        view.setId(++nextViewId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        view.setLayoutParams(layoutParams);
        view.setText(".");
        view.setTypeface(Typeface.SERIF);
        view.setTextColor(DOT_INACTIVE_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45.0F);
        return view;
    }

    //------------------------------------------------------------------------
    public void selectImage(int id)
    {
        // Marks the image with a matching id as selected and all others unselected, then lights
        // the dot at the same index white and dims the rest. An id that matches no image leaves
        // selectedIndex at -1, so every dot is dimmed.
        int selectedIndex = noSelection;

        for (ImageView iv : imageViews)
        {
            if (iv.getId() == id)
            {
                iv.setSelected(true);
                selectedIndex = imageViews.indexOf(iv);
            }
            else
            {
                iv.setSelected(false);
            }
        }

        for (int i = 0; i < dotViews.size(); i++)
        {
            if (selectedIndex == i)
            {
                dotViews.get(i).setTextColor(Color.WHITE);
            }
            else
            {
                dotViews.get(i).setTextColor(DOT_INACTIVE_COLOR);
            }
        }

        // Choosing an image also enables the next button if the layout had it disabled.
        if (!nextButton.isEnabled())
        {
            nextButton.setEnabled(true);
        }
    }

    //------------------------------------------------------------------------
    private void openGallery()
    {
        try
        {
            // Request code 1 is the gallery branch in onActivityResult. A failure to launch, such
            // as no app handling the pick, is logged and swallowed, and the user stays on this
            // page.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 1);
        }
        catch (Exception e)
        {
            Log.logError(e, "OutTheBoxProfilePicFragment: openGallery: exception");
        }
    }

    //------------------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Nothing happens unless the host is OutTheBoxActivity, since every branch needs its page
        // navigation.
        if (getActivity() instanceof OutTheBoxActivity)
        {
            if (id == R.id.otb_profile_pic_next)
            {
                Log.log("OutTheBoxProfilePicFragment: next clciked");

                // Checks !imageViews.isEmpty() because the direct modes never build the example
                // row. saveAvatar runs on its own thread, so the page changes without waiting for
                // the save.
                if(MyProfile.getInstance(getActivity().getApplicationContext()).getProfile().getAvatar() == null && !imageViews.isEmpty())
                {
                    Log.log("OutTheBoxProfilePicFragment: yap its null");
                    // if profile picture not selected select the first image
                    ImageView imageView = imageViews.get(0);
                    // Requires the example drawable to be a BitmapDrawable; any other type throws
                    // ClassCastException here.
                    Bitmap defaultPhoto = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    saveAvatar(defaultPhoto);
                }

                ((OutTheBoxActivity) getActivity()).goToNextPage();
            }
            else if (v.getId() == R.id.otb_profile_pic_back)
            {
                ((OutTheBoxActivity)getActivity()).goToPreviousPage();
            }
            else if(v.getId() == R.id.otb_profile_pic_take_photo)
            {
                startTakePicture(false);
            }
            else if(v.getId() == R.id.otb_profile_pic_camera_roll)
            {
                openGallery();
            }

            // Separate from the button chain above: example images have generated ids, so they are
            // recognised by list membership instead.
            if (imageViews.contains(v))
            {
                selectImage(v.getId());

                // Always true once selectImage has matched this id, so a tap both selects and
                // saves the image.
                if (v.isSelected())
                {
                    Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                    saveAvatar(b);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.log("OutTheBoxProfilePicFragment, onActivityResult, requestCode:", requestCode, " resultCode:", resultCode);
        try
        {
            // In the direct modes (actionValue 1 or 2), any result other than RESULT_OK, for any
            // request code, moves straight to the next page.
            if((actionValue != 0 && resultCode != Activity.RESULT_OK))
            {
                ((OutTheBoxActivity)getActivity()).goToNextPage();
                return;
            }

            // Request 1 is the gallery pick from openGallery; in example mode a cancelled pick
            // leaves the page unchanged.
            if (requestCode == 1)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (resultCode == Activity.RESULT_OK && intent != null)
                    {
                        Uri selectedFile = intent.getData();

                        // The error dialog finishes the activity when it is left, through its OK
                        // and cancel listeners.
                        if (selectedFile == null)
                        {
                            Log.log("FileTransferActivity: selectedFile is NULL");
                            showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                            return;
                        }

                        // An empty URI string gets an informational dialog from ActivityTracker
                        // instead, and nothing is saved.
                        if (selectedFile.toString().length() == 0)
                        {
                            final String title = getString(R.string.dialog_info);
                            final String message = getString(R.string.beamdialog_gallery_invalid_intent);
                            ActivityTracker.showDialog(getActivity(), title, message, true);
                        }
                        else
                        {
                            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                            // The cursor only chooses the branch below: non-null means the
                            // provider answered the query for this URI.
                            Cursor cursor = getActivity().getContentResolver().query(selectedFile, projection, null, null, null);
                            Log.logIntent(intent);
                            Log.logToSinks("FiletransferActivity: onActivityResult: selectedFile=", selectedFile);

                            if (selectedFile.toString().startsWith("content://com.android.gallery3d.provider"))
                            {
                                // Switch the gallery3d provider authority to the Google one
                                selectedFile = Uri.parse(selectedFile.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                            }
                            Log.logToSinks("FileTransferActivity: onActivityResult: cursor=", cursor);

                            if (cursor != null)
                            {
                                cursor.moveToFirst();
                                // UiCommons.isLiveUri decides between copying the content on a
                                // worker thread and resolving a file path to crop.
                                boolean isMgpSpecificFile = UiCommons.isLiveUri(selectedFile);
                                if (isMgpSpecificFile)
                                {
                                    try
                                    {
                                        // The spinner is shown, the copy runs on
                                        // SelectedFileThread and the page advances at once; the
                                        // thread saves the avatar and hides the spinner when it
                                        // ends.
                                        showProgress();
                                        new SelectedFileThread(this, selectedFile).start();
                                        OutTheBoxActivity otbActivity = (OutTheBoxActivity) getActivity();
                                        clearSelection();
                                        otbActivity.goToNextPage();
                                    }
                                    catch (Exception e)
                                    {
                                        Log.logError(e, "FileTransferActivity: failed to handle selected file");
                                        FileTransferActivity.showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        // Resolves the file path through the media DATA column;
                                        // getPathFromUri throws for unsupported providers, which
                                        // lands in the catch below.
                                        String path = getPathFromUri(getActivity(), selectedFile);

                                        Log.log("OutTheBoxProfilePicFragment: selected path=", path);

                                        // Cropping continues in onActivityResult under request
                                        // code 9999.
                                        cropPicture(path);
                                    }
                                    catch (Exception e)
                                    {
                                        Log.logError(e, "OutTheBoxProfilePicFragment: failed to handle selected file");
                                        showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                                    }
                                }
                            }
                            else
                            {

                                if (selectedFile != null && selectedFile.toString().length() > 0)
                                {
                                    // No cursor: the content is copied on a SelectedFileTask
                                    // thread, as in the live-URI branch, and the task hides the
                                    // spinner when done.
                                    showProgress();

                                    Thread selectedFileTask = new Thread(new SelectedFileTask(this, selectedFile));
                                    selectedFileTask.start();

                                    OutTheBoxActivity otbActivity = (OutTheBoxActivity) getActivity();
                                    clearSelection();
                                    otbActivity.goToNextPage();
                                }
                                else
                                {
                                    Log.logToSinks("FileTransferActivity: onActivityResult: unhandled case");
                                    showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                                }
                            }
                        }
                    }
                }
            }
            else if (requestCode == 9988)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // Path of the output file that startTakePicture gave the camera app, or null
                    // when it set none.
                    String path = AppPreferences.getString(getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH", null);
                    if (path == null && intent != null && intent.getExtras() != null && intent.getExtras().get("data") instanceof Bitmap)
                    {
                        // Without an output file the camera app returns the photo in the "data" extra.
                        path = CropImageActivity.saveBitmap((Bitmap) intent.getExtras().get("data"), getActivity().getCacheDir() + File.separator + "avatarTemp.jpg");
                    }

                    // Both ways continue in cropPicture, which opens the crop screen under request
                    // code 9999.
                    cropPicture(path);
                }
            }
            else if (requestCode == 9999)
            {
                // Crop result: CropImageActivity returns the cropped file's path under image-path;
                // a null intent or extras throws here, which the outer catch absorbs.
                if (resultCode == Activity.RESULT_OK && getActivity() instanceof OutTheBoxActivity)
                {
                    OutTheBoxActivity otbActivity = (OutTheBoxActivity) getActivity();
                    Bundle extras = intent.getExtras();
                    Bitmap bitmap = BitmapFactory.decodeFile(extras.getString("image-path"));

                    Log.log("OutTheBoxProfilePicFragment: usePicture: image=", bitmap);

                    // Save, clear the example highlight and move on; the save itself continues on
                    // a worker thread.
                    saveAvatar(bitmap);
                    clearSelection();
                    otbActivity.goToNextPage();
                }
            }
        }
        catch( Exception ex )
        {
            // Every failure in this method is printed and swallowed, and the page stays as it was.
            ex.printStackTrace();
        }

    }



    /**
     * Decodes the source image and rewrites it to cacheDir/avatarTemp.jpg, the same name the
     * camera fallback uses, so each call overwrites the previous temporary copy.
     */
    private void cropPicture(String path)
    {
        Bitmap bitmap = ActivityTracker.decodeBitmap(path);

        Log.log("OutTheBoxProfilePicFragment: usePicture: path=", path);

        // write the bitmap to a file and pass that path
        // to the crop activity in the intent bundle

        String filePath = CropImageActivity.saveBitmap(bitmap, getActivity().getCacheDir() + File.separator + "avatarTemp.jpg");

        Log.log("OutTheBoxProfilePicFragment: usePicture: filePath=", filePath);

        Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("image-path", filePath);
        cropIntent.putExtras(bundle);
        cropIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // FLAG_ACTIVITY_NO_HISTORY keeps the crop screen off the back stack once the user leaves
        // it; its result arrives as request code 9999.
        startActivityForResult(cropIntent, 9999);
    }

    //------------------------------------------------------------------------
    private void clearSelection()
    {
        // Only the image highlight is reset; dot colours and the next button's enabled state stay
        // as they were.
        for (ImageView iv : imageViews)
        {
            iv.setSelected(false);
        }
    }

    //------------------------------------------------------------------------
    public void showErrorDialog(Activity activity, String title, String message)
    {

        // A null activity, as getActivity returns once the fragment is detached, means no dialog.
        // runOnUiThread lets worker threads such as SelectedFileTask call this.
        if (activity != null)
        {
            activity.runOnUiThread(new ErrorDialogTask2(this, activity, title, message));
        }
    }

    //------------------------------------------------------------------------
    public String getPathFromUri(Activity activity, Uri contentUri) throws Exception
    {
        // Returns the DATA column of the first row. When there is no cursor it returns an empty
        // string only if the URI string is empty. Google gallery3d URIs, and non-empty URIs
        // without a cursor, throw with the not-supported message.
        String path = null;
        // can post image
        String[] proj = new String[] { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
        try
        {
            if (cursor != null)
            {
                cursor.moveToFirst();

                final int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                if (contentUri.toString().startsWith("content://com.google.android.gallery3d"))
                {
                    throw new Exception(activity.getString(R.string.filetransfer_picasa_not_supported));
                }
                path = cursor.getString(column_index);
            }
            else
            {
                if (contentUri != null && contentUri.toString().length() > 0)
                {
                    throw new Exception(activity.getString(R.string.filetransfer_picasa_not_supported));
                }
                path = "";
            }
        }
        finally
        {
            // The cursor is closed on every path, including both throws above.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return path;
    }

    //------------------------------------------------------------------------
    public void startTakePicture(boolean isInCall)
    {
        Log.logToSinks("OutTheBoxProfilePicFragment", " startTakePictureActivity");
        // Stays null unless the camera app is given an output file; it is written to preferences
        // at the end either way.
        String takePhotoFilePath = null;

        // From this fragment isInCall is false, so the choice comes down to
        // DeviceSupport.useInternalCamera: false opens the system camera app, true opens
        // CameraCaptureActivity.
        final boolean useCameraApp = !DeviceSupport.useInternalCamera() && (!isInCall || CameraSwitcher.isCameraAppEnabledInCall());

        if (useCameraApp)
        {
            Intent cameraAppIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (DeviceSupport.usesOutputExtraForPhoto())
            {
                try
                {
                    File file = UiCommons.createTakePhotoFile(getActivity());
                    takePhotoFilePath = file.getAbsolutePath();
                    BeamApp.getInstance().lastMessageText = takePhotoFilePath;

                    // have the camera app write the photo into our own file
                    cameraAppIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(getContext(), file));

                    // Asks for the front camera through an extra that the camera app may honour.
                    cameraAppIntent.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);

                    Log.logToSinks("OutTheBoxProfilePicFragment: startTakePictureActivity: takePhotoFilePath=", takePhotoFilePath);
                }
                catch(Exception ex)
                {
                    // A failure here is printed and the camera app is still launched.
                    ex.printStackTrace();
                }
            }

            startActivityForResult(cameraAppIntent, 9988);
        }
        else
        {
            // The in-app camera is started with request code 9977.
            CameraCaptureActivity.start(getActivity(), isInCall, 9977);
        }

        // Written on every call, null included, for the 9988 branch of onActivityResult to read
        // back.
        AppPreferences.putString(getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH", takePhotoFilePath);
    }

    //------------------------------------------------------------------------
    public void saveAvatar(Bitmap bitmap)
    {

        Log.log("OutTheBoxProfilePicFragment: saveAvatar:");

        // Each call starts its own thread; calls are not queued, so several saves can run at the
        // same time.
        Runnable task = new SaveAvatarTask(this, bitmap);
        Thread t = new Thread(task, "OutTheBoxActivity.setProfilePic()");
        t.start();
    }

    //------------------------------------------------------------------------
    private void showProgress()
    {
        // Not cancelable, so the spinner stays until hideProgress runs, which the worker tasks do
        // in their finally blocks.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.dialog_loading));
        progressDialog.show();
    }

    //------------------------------------------------------------------------
    final void hideProgress()
    {
        // Does nothing if showProgress never ran.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    //------------------------------------------------------------------------
    public void ensureAvatar()
    {
        // Requires at least one entry in imageViews, since it reads index 0 when no avatar is
        // stored.
        if(MyProfile.getInstance(getActivity().getApplicationContext()).getProfile().getAvatar() == null)
        {
            // if profile picture not selected select the first image
            ImageView imageView = imageViews.get(0);
            Bitmap defaultPhoto = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            saveAvatar(defaultPhoto);
        }
    }

    //------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing the flag lets ProfilePicLayoutListener, while still registered, recompute the
        // row padding on the next layout pass.
        layoutCentered = false;
    }
}
