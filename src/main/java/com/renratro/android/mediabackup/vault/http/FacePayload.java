/*
 * Serializable holders for face and persona data exchanged over HTTP. Paged list responses extend
 * the common Response status and pair a NextPage cursor of named, typed Key values with a batch of
 * items. Each item converts to its model class through toFace or toPersona, which leave out
 * modifiedDate; toPersona also leaves out status. A separate holder carries a privacy flag.
 */
package com.renratro.android.mediabackup.vault.http;

import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.io.Serializable;
import java.util.List;

public class FacePayload implements Serializable {
    public static final long serialVersionUID = 341701397849313984L;

    /**
     * Paging cursor sent back with list responses, made of three Key values for the sort key,
     * record id and modified date.
     */
    public static class NextPage implements Serializable {
        public static final long serialVersionUID = 341701397849313984L;
        public Key sortKey;
        public Key recordId;
        public Key modifiedDate;
    }

    public static class Key implements Serializable {
        public static final long serialVersionUID = 341701397849313984L;
        public String name;
        public String value;
        public String type;

        public Key(String name, String value, String type) {
            this.name = name;
            this.value = value;
            this.type = type;
        }
    }

    public static class Faces implements Serializable {
        public static final long serialVersionUID = 341701397849313984L;
        public String faceId;
        public String fileId;
        public String boundingBox;
        public String status;
        public long modifiedDate;

        /**
         * Builds a Face from the face id, file id, bounding box and status; modifiedDate is not
         * carried over.
         */
        public Face toFace() {
            Face face = new Face(faceId, fileId, boundingBox, status);

            return face;
        }
    }

    public static class Personas implements Serializable {
        public static final long serialVersionUID = 341701397849313984L;
        public String faceId;
        public String name;
        public String coverFileId;
        public String status;
        public long modifiedDate;

        /**
         * Builds a Persona from faceId, name and coverFileId only; status and modifiedDate are not
         * carried over.
         */
        public Persona toPersona() {
            Persona persona = new Persona(faceId, name, coverFileId);

            return persona;
        }
    }

    public static class Response implements Serializable {
        public static final long serialVersionUID = 341701397849313984L;
        public String status;
    }

    public static class GetAllPersona implements Serializable {
        public static final long serialVersionUID = 341701397849313984L;

        /**
         * Because it extends the common Response, a parsed page carries the status string
         * alongside the persona list and cursor.
         */
        public static class Response extends FacePayload.Response implements Serializable {
            public static final long serialVersionUID = 341701397849313984L;
            public NextPage nextPage;
            public List<FacePayload.Personas> faces;
        }

        public static class EmptyPersonas {
        }
    }

    public static class GetAllFaces implements Serializable {
        public static final long serialVersionUID = 341701397849313984L;

        public static class EmptyFaces {
        }

        public static class Response extends FacePayload.Response implements Serializable {
            public static final long serialVersionUID = 341701397849313984L;
            public NextPage nextPage;
            /**
             * Face items come under files, while persona items come under faces in
             * GetAllPersona.Response.
             */
            public List<FacePayload.Faces> files;
        }
    }

    public static class GetPrivacyPolicyStatus implements Serializable {
        public static final long serialVersionUID = 341701397849313984L;
        public boolean privacyFlag;
    }
}
