package com.android.volley;

public final class R {
    public static final class attr {
        public static final int animate_changes = 2130771968;
        public static final int default_image = 2130771970;
        public static final int error_image = 2130771972;
        public static final int in_animation = 2130771974;
        public static final int out_animation = 2130771976;
    }

	
	   public static final class color {
	        public static final int solid_black = 2131361887;
	        public static final int photo_crop_highlight_color = 2131361870;
	        public static final int photo_crop_dim_color = 2131361869;
	    }
	   public static final class dimen {
	        public static final int photo_preview_size = 2131099772;
	        public static final int photo_crop_width = 2131099771;
	        public static final int photo_crop_stroke_width = 2131099770;
	    }
	   
	    public static final class string {
	        public static final int no_network_connection = 2131034451;
	        public static final int no_internet = 2131034450;
	        public static final int generic_server_timeout = 2131034439;
	        public static final int generic_server_down = 2131034438;
	        public static final int generic_error = 2131034437;
	        public static final int parsing_failed = 2131034452;
	        public static final int auth_failed = 2131034434;
	    }
    public static final class styleable {
        public static final int NetworkImageView_default_image = 0;
        public static final int NetworkImageView_error_image = 1;
        public static final int AnimateImageView_animate_changes = 0;
        public static final int AnimateImageView_in_animation = 1;
        public static final int AnimateImageView_out_animation = 2;
        public static final int[] AnimateImageView = {
            R.attr.animate_changes,
            R.attr.in_animation,
            R.attr.out_animation
        };
        public static final int[] NetworkImageView = {
            R.attr.default_image,
            R.attr.error_image
        };
    }
}
