/*
 * Central string constants for Adobe Analytics: screen names, action names and context-data keys,
 * grouped into nested interfaces by app area. Keys are built by joining fixed prefixes at compile
 * time. DbiAnalytics joins APP_PREFIX with the two suffixes to form the button-name and
 * action-name keys. Screen names carry no prefix and are used exactly as written.
 */
package com.quarotro.ballantinesgolfclub.analytics;

public class AnalyticsTags {

    /**
     * Package-visible so DbiAnalytics can build keys from it; DbiAnalytics.trackAction also
     * prepends it to every action name it receives.
     */
    static final String APP_PREFIX = "ballantinesapp.";
    /**
     * Gives each Login key its own namespace, e.g. Login.EMAIL is "ballantinesapp.login.Email".
     */
    private static final String LOGIN_PREFIX = "ballantinesapp.login.";
    /**
     * Same scheme as the login prefix, so Register.EMAIL becomes "ballantinesapp.register.Email"
     * and the two groups never share a key.
     */
    private static final String REGISTER_PREFIX = "ballantinesapp.register.";
    private static final String LOCATION_PREFIX = "ballantinesapp.location.";
    /**
     * Joined with APP_PREFIX it forms the key "ballantinesapp.button.Name" that trackMenuAction
     * fills.
     */
    static final String BUTTON_NAME_SUFFIX = "button.Name";
    /**
     * Joined with APP_PREFIX it forms "ballantinesapp.action.Name", the key under which every
     * trackAction call records the bare action name.
     */
    static final String ACTION_NAME_SUFFIX = "action.Name";

    /**
     * Interface fields are implicitly public static final, so each nested group works as a
     * namespace of constants. These two keys hold the provider and the network country in
     * trackLocation.
     */
    public interface Location {
        String USER_LOCATION = "UserLocation";
        String LOCATION_SOURCE = "LocationSource";
    }

    /**
     * Mirrors Login field for field; only the prefix differs, and that decides whether a report
     * lands under register.* or login.* keys.
     */
    public interface Register {
        String SIGN_UP_SCREEN = "Membership Sign-up";
        String SIGN_UP_SUCCESSFUL = "SignUpSuccessful";
        String SIGN_UP_SOCIAL_SUCCESSFUL = "SignUpSocialSuccessful";
        String EMAIL = REGISTER_PREFIX + "Email";
        String FIRST_NAME = REGISTER_PREFIX + "FirstName";
        String LAST_NAME = REGISTER_PREFIX + "LastName";
        String DATE_OF_BIRTH = REGISTER_PREFIX + "DateOfBirth";
        String GENDER = REGISTER_PREFIX + "Gender";
        String COUNTRY_OF_RESIDENCE = REGISTER_PREFIX + "CountryOfResidence";
        String LOGIN_TYPE = REGISTER_PREFIX + "LoginType";
        String LOGIN_STATE = REGISTER_PREFIX + "LoginState";
        String USER_ID = REGISTER_PREFIX + "UserId";
    }

    public interface Login {
        String SIGN_IN_SCREEN = "Membership Sign-in";
        String SIGN_IN_SUCCESSFUL = "SignInStandardSuccessful";
        String SIGN_IN_SOCIAL_SUCCESSFUL = "SignInSocialSuccessful";
        String EMAIL = LOGIN_PREFIX + "Email";
        String FIRST_NAME = LOGIN_PREFIX + "FirstName";
        String LAST_NAME = LOGIN_PREFIX + "LastName";
        String DATE_OF_BIRTH = LOGIN_PREFIX + "DateOfBirth";
        String GENDER = LOGIN_PREFIX + "Gender";
        String COUNTRY_OF_RESIDENCE = LOGIN_PREFIX + "CountryOfResidence";
        String LOGIN_TYPE = LOGIN_PREFIX + "LoginType";
        String LOGIN_STATE = LOGIN_PREFIX + "LoginState";
        String USER_ID = LOGIN_PREFIX + "UserId";
    }

    public interface Dashboard {
        String CLUB_DASHBOARD_SCREEN = "Club Dashboard";
    }

    public interface Menu {
        String CLUB_MENU_NAVIGATION = "ClubMenuNavigate";
        String NAVIGATE_TO_ABOUT_THE_CLUB = "NavigateToAboutTheClub";
        String NAVIGATE_TO_MY_MEMBERSHIP_DETAILS = "NavigateToMyMembershipDetails";
        String NAVIGATE_TO_MEMBER_REWARDS = "NavigateToMemberRewards";
        String NAVIGATE_TO_FIND_A_VENUE = "NavigateToFindAVenue";
        String NAVIGATE_TO_INVITE_A_FRIEND = "NavigateToInviteAFriend";
        String NAVIGATE_TO_LEAVE_A_TIP = "NavigateToLeaveATip";
        String NAVIGATE_TO_RECOMMEND_A_VENUE = "NavigateToRecommendAVenue";
        String NAVIGATE_TO_APP_SETTINGS = "NavigateToAppSettings";
        String NAVIGATE_TO_MY_SCORECARD = "NavigateToMyScoreCard";
        String NAVIGATE_TO_EXPLORE_TIPS = "NavigateToExploreTips";
        String PLUS_POPUP_MENU_CLICKED = "PlusPopupMenuClicked";
        String PLUS_POPUP_MENU_OPTION = "PlusPopupMenuOption";
    }

    public interface Home {
        /**
         * Bare action names: trackAction adds APP_PREFIX once, so this one is sent as
         * "ballantinesapp.JoinTheClubClicked".
         */
        String JOIN_THE_CLUB_ACTION = "JoinTheClubClicked";
        String EXISTING_MEMBER_ACTION = "ExistingMemberClicked";
    }

    public interface Venue {
        String VENUE_SCREEN = "Venue Page";
        /**
         * These Venue values already start with APP_PREFIX. When one is passed to trackAction as
         * an action name, it is prefixed a second time.
         */
        String VENUE_ID = APP_PREFIX + "VenueId";
        String VENUE_TYPE = APP_PREFIX + "VenueType";
        String VENUE_NAME = APP_PREFIX + "VenueName";
        String CHECK_IN_VENUE_CLICKED = APP_PREFIX + "CheckInVenueClicked";
        String RECOMMEND_A_VENUE_CLICKED = APP_PREFIX + "RecommendAVenueClicked";
    }

    public interface AllVenues {
        String All_VENUES_SCREEN = "All Venues";
        String VENUE_CLICKED = APP_PREFIX + "VenueClicked";
    }

    public interface MemberRewards {
        String MEMBER_REWARDS_SCREEN = "Member Rewards";
        String REDEEM_REWARD_CLICKED = APP_PREFIX + "RedeemRewardClicked";
        String REWARD_TYPE = APP_PREFIX + "RewardType";
        String REWARD_NAME = APP_PREFIX + "RewardName";
    }

    public interface Tips {
        String TIP_ID = APP_PREFIX + "TipId";
        String TIP_AUTHOR_ID = APP_PREFIX + "TipAuthorId";
    }

    public interface ExploreTips {
        String EXPLORE_TIPS_SCREEN = "Explore Tips";
        String LIKE_THIS_TIP_CLICKED = APP_PREFIX + "LikeThisTipClicked";
    }

    public interface LeaveATip {
        String LEAVE_A_TIP_SCREEN = "Leave A Tip";
        String LEAVE_A_TIP_CLICKED = APP_PREFIX + "LeaveATipClicked";
    }

    public interface Scorecard {
        String MY_SCORECARD_SCREEN = "My Scorecard";
        String MY_MEDALS_CLICKED = APP_PREFIX + "MyMedalsClicked";
        String MY_YARDS_CLICKED = APP_PREFIX + "MyYardsClicked";
        String YARD_ICON_CLICKED = APP_PREFIX + "YardIconClicked";
        String VIEW_MEDAL_CLICKED = APP_PREFIX + "ViewMedalClicked";
    }

    public interface Invite {
        String INVITE_FRIEND_SCREEN = "Invite A Friend";
        String INVITE_FRIENDS_CLICKED_ACTION = "InviteAFriendClicked";
    }

    public interface Medal {
        /**
         * trackMedalInteraction also uses this screen name as an action name, so it is sent as
         * "ballantinesapp.View Medal" with the space kept.
         */
        String VIEW_MEDAL_SCREEN = "View Medal";
        String MEDAL_NAME = APP_PREFIX + "MedalName";
    }

    public interface Share {
        String SHARE_CONTENT_ACTION = APP_PREFIX + "SocialContentShare";
        String CONTENT_NAME = APP_PREFIX + "ContentName";
    }

    public interface Rewards {
        /**
         * Unlike the key constants around them, these two strings carry no prefix.
         */
        String PHYSICAL_REWARD_TYPE = "Physical Reward";
        String DIGITAL_REWARD_TYPE = "Digital Reward";
    }
}
