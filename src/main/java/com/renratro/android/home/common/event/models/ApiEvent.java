/*
 * Holds three enums and no logic. Keys names the event parameters, ApiNameValues gives the values
 * of apiName and ApiCategoryValues the values of apiCategory. The private constructor keeps the
 * class from being instantiated.
 */
package com.renratro.android.home.common.event.models;

/**
 * Parameter names and values of the ApiResponse event, logged for each call to a server API.
 * Callers put the names and values as toString gives them, which is the constant name.
 */
public final class ApiEvent
{
    /**
     * Parameter names. They are lower camel case because they go into the event as they stand.
     */
    public enum Keys
    {
        /**
         * Callers put toString of a constant, so renaming a constant changes the name sent. For
         * example, Keys.responseTime goes out as "responseTime".
         */
        apiCategory,
        apiName,
        responseTime,
        httpStatusCode,
        httpStatusMessage,
        accountType
    }

    /**
     * Values of apiName: the API that was called.
     */
    public enum ApiNameValues
    {
        // Backup
        UploadService,
        DownloadService,

        // Albums and explore
        CreateNewAlbum,
        RenameAlbum,
        DeleteAlbum,
        GetAllAlbums,
        GetFilesForAlbum,
        UpdateAlbumAddFiles,
        UpdateAlbumRemoveFiles,
        ExploreTags,
        UpdateFileTags,

        // Faces and people
        GetFaces,
        GetFaceFiles,
        UpdateFaces,
        RemoveFaceFile,
        GetPrivacyFaceTagging,
        SetPrivacyFaceTagging,

        // Image detection
        OptimizeStorage,
        KeepAllOptimizeStorage,

        // Sharing, offers and feedback
        GenerateLink,
        Throwback,
        StyleTransfer,
        PhotoBook,
        FreePhotoPrint,
        Feedback,

        // Sign in: the account type of the ID service, not an API
        Renratro,

        // Growth and analytics
        IdentifyMe,
        Reporting
    }

    /**
     * Values of apiCategory: the feature the API belongs to.
     */
    public enum ApiCategoryValues
    {
        /**
         * Nothing here ties an ApiNameValues constant to its category, so each caller picks both
         * values itself.
         */
        Backup,
        ExploreAndOrganize,
        FaceTagging,
        ImageDetection,
        Share,
        Offer,
        Feedback,
        Growth,
        Analytics
    }

    private ApiEvent()
    {
    }
}
