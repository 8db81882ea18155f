/*
 * Holds the JSON answer of the medal list: a status code and message, header figures kept as
 * strings, and medals grouped by category, each with an owned flag, two image URLs, a point cost
 * and a name. There are no setters or constructors, so values can only be set reflectively, as a
 * JSON parser does. Absent keys leave strings and lists null and ints 0.
 */
package com.garrimex.meitian.net.response;

import java.util.List;

/**
 * Answer of /medal/aMedalList (and, with ret_code/msg only, of /medal/exchange).
 */
public class AchievementSHMTResponse {
    private int ret_code;
    private String msg;
    private String betterThanPercent;
    private String medalGotCount;
    private String needToReceive;
    private String toppic;
    /**
     * Stays null when the body carries only ret_code and msg, so any code that walks it must check
     * for null first.
     */
    private List<MedalSHListBean> medalList;

    public int getRet_code() {
        return ret_code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBetterThanPercent() {
        return betterThanPercent;
    }

    public String getMedalGotCount() {
        return medalGotCount;
    }

    public String getNeedToReceive() {
        return needToReceive;
    }

    public String getToppic() {
        return toppic;
    }

    public List<MedalSHListBean> getMedalList() {
        return medalList;
    }

    /** One medal category. */
    public static class MedalSHListBean {
        private String medaltype;
        private List<MListBean> list;

        public String getMedaltype() {
            return medaltype;
        }

        public List<MListBean> getList() {
            return list;
        }

        /** One medal; flagstatus 2 means owned. */
        public static class MListBean {
            private int flagstatus;
            /**
             * Two image URLs per medal, one for the activated look and one for the deactivated
             * look; flagstatus decides which state applies.
             */
            private String activate_img_url;
            private String deactivate_img_url;
            private int exchange_coin;
            private String medalname;

            public int getFlagstatus() {
                return flagstatus;
            }

            public String getActivate_img_url() {
                return activate_img_url;
            }

            public String getDeactivate_img_url() {
                return deactivate_img_url;
            }

            public int getExchange_coin() {
                return exchange_coin;
            }

            public String getMedalname() {
                return medalname;
            }
        }
    }
}
