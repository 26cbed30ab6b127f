/*
 * A person entry built on ExploreItem whose media come from its faces list rather than the
 * inherited file map: counts, media lists and has checks all read faces, while getMediaFile and
 * removeMediaFile always return null. It tracks the cover photo both as an id (coverPhotoId) and
 * as a MediaFile (coverMediaFile). setFaces, addFace and the remove methods update the cover from
 * the faces, preferring the face that matches coverPhotoId and otherwise taking the first face.
 * faces stays null until setFaces supplies a list, and until then addFace does nothing.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class Persona extends ExploreItem {
    public String relationship;
    public String coverPhotoId;

    public String peopleId;
    public List<Face> faces;

    public MediaFile coverMediaFile;

    public Persona() {
    }

    public void addFace(Face face) {
        // Faces are only added to a list that setFaces has already supplied.
        if (faces == null) {
            return;
        }

        faces.add(face);

        // With no cover yet, the faces are searched for one; otherwise the new face becomes the
        // cover only if it is the cover photo and the current cover points at a different file.
        if (coverMediaFile == null && !faces.isEmpty()) {
            findCoverMediaFile();
        } else if (coverPhotoId.equals(face.fileId) &&
                !coverMediaFile.fileId.equals(coverPhotoId)) {
            setCoverMediaFile(face.mediaFile);
        }
    }

    @Override
    public MediaFile getMediaFile(String fileId) {
        return null;
    }

    public MediaFile getCoverMediaFile() {
        return coverMediaFile;
    }

    public Face getFace(String fileId) {
        // Returns the first face with that file id, or null if none matches; faces must already be
        // set.
        for (Face face : faces) {
            if (face.fileId.equals(fileId)) {
                return face;
            }
        }

        return null;
    }

    @Override
    public int getMediaFileCount() {
        return faces == null ? 0 : faces.size();
    }

    @Override
    @NonNull
    public List<MediaFile> getMediaFiles() {
        // Each entry is a face's mediaFile field, taken as it is, so a face with no linked file
        // contributes null.
        if (faces == null || faces.isEmpty()) {
            return new ArrayList<>();
        }
        List<MediaFile> mediaFiles = new ArrayList<>(faces.size());
        for (Face face : faces) {
            mediaFiles.add(face.mediaFile);
        }
        return mediaFiles;
    }

    public int getTotalFaces() {
        return faces == null ? 0 : faces.size();
    }

    @Override
    public boolean hasFileIds() {
        return faces != null && faces.size() > 0;
    }

    @Override
    public boolean hasMediaFiles() {
        return faces != null && faces.size() > 0;
    }

    @Override
    public boolean hasSubItems() {
        return false;
    }

    @Override
    public MediaFile removeMediaFile(String fileId) {
        return null;
    }

    public void removeFace(MediaFile mediaFile) {
        boolean removeCover = false;
        // Removes at most one face (the first with the file's id) and then stops, so the loop does
        // not continue over the changed list.
        for (Face face : faces) {
            if (mediaFile.fileId.equals(face.fileId)) {
                faces.remove(face);
                if (mediaFile.fileId.equals(coverPhotoId)) {
                    removeCover = true;
                }
                break;
            }
        }

        // If the removed face held the cover, the first remaining face becomes the cover; if no
        // faces remain, the old cover is left in place.
        if (removeCover && !faces.isEmpty()) {
            setCoverMediaFile(faces.get(0).mediaFile);
        }
    }

    public void removeFaces(List<MediaFile> mediaFiles) {
        boolean removeCover = false;
        for (MediaFile mediaFile : mediaFiles) {
            // Each media file removes at most its first matching face; for example, removing files
            // A and B when B is the cover moves the cover to whichever face is now first.
            for (Face face : faces) {
                if (mediaFile.fileId.equals(face.fileId)) {
                    faces.remove(face);
                    if (mediaFile.fileId.equals(coverPhotoId)) {
                        removeCover = true;
                    }
                    break;
                }
            }
        }

        if (removeCover && !faces.isEmpty()) {
            setCoverMediaFile(faces.get(0).mediaFile);
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "displayName: " + displayName + ", mediaCount: " + getMediaFileCount() + ", mediaFile: " + coverMediaFile;
    }

    public void setCoverMediaFile(MediaFile coverMediaFile) {
        this.coverMediaFile = coverMediaFile;
        // coverPhotoId follows the new cover's file id, so later checks in addFace and the remove
        // methods compare against that id.
        this.coverPhotoId = coverMediaFile.fileId;
    }

    public void setFaces(List<Face> faceMediaFiles) {
        if (faceMediaFiles == null) {
            return;
        }
        this.faces = faceMediaFiles;
        // The cover is chosen from the new list straight away.
        findCoverMediaFile();
    }

    /**
     * faces stays null here, so the item holds no media until setFaces is called.
     */
    public Persona(String peopleId, String name, String coverFileId) {
        this.peopleId = peopleId;
        this.coverPhotoId = coverFileId;
        this.displayName = name;
    }

    private void findCoverMediaFile() {
        // Prefers the face whose file is coverPhotoId. If no face matches and no cover was set
        // earlier, the first face becomes the cover and coverPhotoId is replaced by its file id;
        // otherwise an earlier cover is kept.
        for (Face face : faces) {
            if (face.fileId.equals(coverPhotoId)) {
                coverMediaFile = face.mediaFile;
                break;
            }
        }
        if (coverMediaFile == null && !faces.isEmpty()) {
            setCoverMediaFile(faces.get(0).mediaFile);
        }
    }

}
