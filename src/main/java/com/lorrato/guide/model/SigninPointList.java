/*
 * Holds the sign-in point list reply as nested types: days in data, each with its points in list,
 * and each point with the sign-in made there. Every field starts with a non-null default and has
 * only a getter, so callers can walk the tree without null checks when a key is missing from the
 * reply.
 */
package com.lorrato.guide.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到点列表 (order/signinlist): the help page, whether the trip is being recorded, and the
 * sign-in points grouped by day.
 */
public class SigninPointList {

    /**
     * These defaults stay in place when the reply lacks the key, because Gson fills the object
     * after its field initializers have run.
     */
    private String help = "";
    /** "0": not running; any other value: running, the driver's location is reported. */
    @SerializedName("continue_recording")
    private String continueRecording = "0";
    /**
     * Starts as an empty list, so a reply without data gives zero days rather than null.
     */
    private List<DataDTO> data = new ArrayList<>();

    public String getHelp() {
        return help;
    }

    public String getContinueRecording() {
        return continueRecording;
    }

    public List<DataDTO> getData() {
        return data;
    }

    /** One day with its sign-in points. */
    public static class DataDTO {
        private String date = "";
        private List<ListDTO> list = new ArrayList<>();

        public String getDate() {
            return date;
        }

        public List<ListDTO> getList() {
            return list;
        }

        /** One sign-in point. */
        public static class ListDTO {
            private String name = "";
            /**
             * The server's snake_case keys map onto these camelCase fields through SerializedName.
             * A field can be renamed freely, but the annotation text must keep matching the server
             * key.
             */
            @SerializedName("sample_photo")
            private String samplePhoto = "";
            @SerializedName("is_photo")
            private boolean isPhoto;
            /**
             * Starts as an empty SigninInfoDTO, so a point without signin_info reads as not
             * signed, with no time, position or images.
             */
            @SerializedName("signin_info")
            private SigninInfoDTO signinInfo = new SigninInfoDTO();

            public String getName() {
                return name;
            }

            public String getSamplePhoto() {
                return samplePhoto;
            }

            public boolean isPhoto() {
                return isPhoto;
            }

            public SigninInfoDTO getSigninInfo() {
                return signinInfo;
            }

            /** The sign-in made at this point, if any. */
            public static class SigninInfoDTO {
                /**
                 * When is_sign is missing from the reply, the field stays false.
                 */
                @SerializedName("is_sign")
                private boolean isSign;
                private String time = "";
                private String position = "";
                private List<String> images = new ArrayList<>();

                public boolean isSign() {
                    return isSign;
                }

                public String getTime() {
                    return time;
                }

                public String getPosition() {
                    return position;
                }

                public List<String> getImages() {
                    return images;
                }
            }
        }
    }
}
