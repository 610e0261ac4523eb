package com.example.filepicker;

import android.Manifest;
import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.filepicker.callback.PickerCallback;

/**
 * Collects the activity, listener and config options, then creates a FilePicker. Unset fields stay
 * null or keep the PickerConfig defaults.
 */
public class FilePickerBuilder {
    Context context;
    FragmentManager fragmentManager;
    PickerConfig config;
    View view;
    PickerCallback listener;

    /**
     * Marks this constructor as needing the storage permissions. Only lint checks this; nothing
     * here requests the permissions.
     */
    @RequiresPermission(allOf = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    public FilePickerBuilder() {
        // Each builder owns its own config, which the FilePicker it builds will use.
        config = new PickerConfig();
    }

    // Provides the AppCompatActivity to the Builder.
    public FilePickerBuilder withActivity(AppCompatActivity appCompatActivity) {
        // The builder keeps the application context rather than the activity, so the picker does
        // not hold the activity.
        this.fragmentManager = appCompatActivity.getSupportFragmentManager();
        this.context = appCompatActivity.getApplicationContext();
        return this;
    }

    // Sets the PickerCallback for receiving callbacks.
    public FilePickerBuilder withListener(PickerCallback pickerCallback) {
        this.listener = pickerCallback;
        return this;
    }

    /**
     * Sets the SelectionMode of the Filepicker.
     * Can be MULTIPLE, SINGLE or SINGLE_MULTIPLE
     */
    public FilePickerBuilder selectionMode(SelectionMode mode) {
        config.selectionMode = mode;
        return this;
    }

    /**
     * Sets the MediaType of the Filepicker.
     * Can be IMAGE, VIDEO, IMAGE_VIDEO, AUDIO or DOCUMENT
     */
    public FilePickerBuilder mediaType(MediaType mediaType) {
        config.mediaType = mediaType;
        return this;
    }

    /**
     * Sets the CompressionLevel of the Filepicker.
     * Can be HARD, MEDIUM, SOFT or NONE
     */
    public FilePickerBuilder compressionLevel(CompressionLevel compressionLevel) {
        config.compressionLevel = compressionLevel;
        return this;
    }

    /**
     * Sets the span count value of the Filepicker config.
     * Default is -1.
     */
    public FilePickerBuilder spanCount(int spanCount) {
        // Values up to zero mean "not set", and -1 is the default. FileAdapter also passes this
        // value as the tint color of the selection badges.
        config.spanCount = spanCount;
        return this;
    }

    /**
     * Sets whether the camera option is shown.
     * Default is true.
     */
    public FilePickerBuilder showCamera(Boolean showCamera) {
        // Auto-unboxing throws on null.
        config.showCamera = showCamera;
        return this;
    }

    /**
     * Sets the Theme of the Filepicker.
     * Can be BLACK or WHITE
     */
    public FilePickerBuilder theme(Theme theme) {
        config.theme = theme;
        return this;
    }

    /**
     * Building a picker immediately shows it, because the FilePicker constructor opens a fragment.
     */
    public FilePicker build() {
        return new FilePicker(this);
    }

    public FilePickerBuilder withMediaType(MediaType mediaType) {
        return mediaType(mediaType);
    }

    public FilePickerBuilder withTheme(Theme theme) {
        return theme(theme);
    }

    public FilePickerBuilder withSelectionMode(SelectionMode mode) {
        return selectionMode(mode);
    }

    public FilePickerBuilder withCompressionLevel(CompressionLevel compressionLevel) {
        return compressionLevel(compressionLevel);
    }

    public FilePickerBuilder withColor(int color) {
        return spanCount(color);
    }

    public FilePickerBuilder withOption(Boolean showPreview) {
        return showCamera(showPreview);
    }

    public FilePickerBuilder withCallback(PickerCallback pickerCallback) {
        return withListener(pickerCallback);
    }

    public FilePicker show() {
        return build();
    }
}
