/*
 * Three-level area tree: provinces with a code, name and cities, and each city with its own areas.
 * It is only read, since there are no setters.
 */
package com.evtanix.cardservice.model;

import java.util.List;

/**
 * The province, city and area tree of the area assets.
 */
public class Province {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * A province; getCityList gives its cities, each of which gives its areas in turn.
     */
    public static class Data {
        private String code;
        private String name;
        private List<CityList> cityList;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public List<CityList> getCityList() {
            return cityList;
        }

        public static class CityList {
            private String code;
            private String name;
            private List<AreaList> areaList;

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public List<AreaList> getAreaList() {
                return areaList;
            }

            /**
             * The leaf of the tree: an area has a code and a name and no children.
             */
            public static class AreaList {
                private String code;
                private String name;

                public String getCode() {
                    return code;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
