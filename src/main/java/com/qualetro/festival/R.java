package com.qualetro.festival;

public final class R {

    public static final class string {
        public static final int app_name = 2131361822;

        public static final int festival = 2131361845;

        public static final int chinese_new_years_eve = 2131361925;
        public static final int double_ninth = 2131361929;
        public static final int double_second = 2131361930;
        public static final int double_seventh = 2131361931;
        public static final int dragon_boat = 2131361932;
        public static final int food_cold = 2131361933;
        public static final int hungry_ghost = 2131361934;
        public static final int laba = 2131361935;
        public static final int lantern = 2131361936;
        public static final int mid_autumn = 2131361937;
        public static final int minor_spring = 2131361938;
        public static final int spring = 2131361945;
        public static final int tomb_sweeping = 2131361946;

    }

    public static final class array {
        public static final int ncee = 2131755014;
        public static final int solar_terms_24 = 2131755015;
    }

}
