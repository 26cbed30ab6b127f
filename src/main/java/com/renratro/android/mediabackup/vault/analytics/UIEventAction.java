/*
 * Lists the user actions that analytics records, each paired with the string sent as its name.
 * toString returns that string, so formatting a constant gives, for example, "Edit" for ActionEdit
 * rather than the constant's name.
 */
package com.renratro.android.mediabackup.vault.analytics;

/**
 * This Enum contains all possible UI event start actions that we want to track
 */
public enum UIEventAction {
    //Action List
    ActionShare("Share"),
    ActionSave("Save"),
    ActionPlayVideo("PlayVideo"),
    DeviceDelete("DeviceDelete"),
    CloudTrash("CloudTrash"),
    DeleteAnyways("DeleteAnyways"),
    DeleteAnywaysCancel("DeleteAnywaysCancel"),
    DeviceAndCloudTrash("DeviceAndCloudTrash"),
    PinchToZoomOut("PinchToZoomOut"),
    PinchToZoomIn("PinchToZoomIn"),
    Button("Button"),
    Link("Link"),
    SaveCancel("SaveCancel"),
    ShareCancel("ShareCancel"),
    /**
     * Several constants differ from their string: ActionEdit sends "Edit", and the album actions
     * below insert "Updated", so AlbumFilesAdded sends "AlbumUpdatedFilesAdded".
     */
    ActionEdit("Edit"),
    ActionEditSuccess("EditSuccess"),
    FastScroll("FastScroll"),
    CameraUsed("CameraUsed"),
    CameraRetry("CameraRetry"),
    CameraCancelled("CameraCancelled"),
    Favorites("Favorites"),
    UnFavorites("UnFavorites"),
    AlbumFilesAdded("AlbumUpdatedFilesAdded"),
    AlbumCreated("AlbumCreated"),
    AlbumAlbumRenamed("AlbumUpdatedAlbumRenamed"),
    AlbumFilesRemoved("AlbumUpdatedFilesRemoved"),
    AlbumAlbumDeleted("AlbumUpdatedAlbumDeleted"),
    Remove("Remove"),
    LinkGenerated("LinkGenerated"),
    VideoGenerated("VideoGenerated"),
    Replay("Replay"),
    Cancelled("Cancelled"),
    /**
     * ActionPlayPhoto reports "PlayMotionPhoto", and the next constant reports "PlayLivePhoto".
     */
    ActionPlayPhoto("PlayMotionPhoto"),
    ActionPlayLivePhoto("PlayLivePhoto"),
    ThumbnailSelected("ThumbnailSelected"),
    FeedbackCancelled("FeedbackCancelled"),
    FeedbackSubmitted("FeedbackSubmitted"),
    OriginalImageShown("OriginalImageShown"),
    SearchBarSelected("SearchBarSelected"),
    SearchEntered("SearchEntered"),
    SearchCancel("SearchCancel"),
    PhotoSelected("PhotoSelected"),

    FullCloudBackupDocumentsCancelled("FullCloudBackupDocumentsCancelled"),
    FullCloudBackupDocumentsPreviewDismissed("FullCloudBackupDocumentsPreviewDismissed"),
    EnteredEmail("EnteredEmail"),
    EnteredMDN("EnteredMDN"),
    EnteredOTP("EnteredOTP");

    /**
     * Name reported for the action, fixed for each constant by the constructor.
     */
    public final String mAction;

    private UIEventAction(String action) {
        this.mAction = action;
    }

    @Override
    public String toString() {
        return this.mAction;
    }
}
