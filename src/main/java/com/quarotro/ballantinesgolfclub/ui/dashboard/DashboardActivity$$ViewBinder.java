/*
 * Looks up a fixed set of views in the dashboard screen's layout and stores each one in a
 * same-named or similarly named field of a DashboardActivity, then later sets those same fields
 * back to null. The ButterKnife.Finder passed to bind does the actual lookup and cast against the
 * source object, while this class only supplies the resource IDs, the target fields and a
 * description string for error messages. bind must run once the source's view hierarchy is
 * inflated, and unbind clears exactly the 52 fields that bind assigns, in the same order.
 */
package com.quarotro.ballantinesgolfclub.ui.dashboard;

import android.view.View;

import butterknife.ButterKnife;

import com.quarotro.ballantinesgolfclub.R;

/**
 * The type bound T lets bind assign DashboardActivity fields directly. Because this class sits in
 * the same package, those fields must not be private, and any renamed or removed field breaks this
 * class at compile time.
 */
public class DashboardActivity$$ViewBinder<T extends com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds a required view by ID and casts it to the declared type of the target
   * field, which castView infers from the assignment. Lookups run top to bottom, so if one ID is
   * missing or has the wrong view type, the exception stops bind there: fields before it are
   * already set and fields after it stay as they were.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it only carries the uncast view from findRequiredView to castView.
    View view;
    // The last argument is only text for the exception ButterKnife raises when the view is absent
    // or of the wrong type, so it should keep naming the field that is being filled.
    view = finder.findRequiredView(source, R.id.more_button, "field 'more_button'");
    target.more_button = finder.castView(view, R.id.more_button, "field 'more_button'");
    view = finder.findRequiredView(source, R.id.scroll_menu, "field 'scroll_menu'");
    target.scroll_menu = finder.castView(view, R.id.scroll_menu, "field 'scroll_menu'");
    // The resource ID and the field name differ here: the view with ID club_dashboard_menu_text
    // goes into today_club_menu_text, and club_dashboard_menu goes into today_club_menu two lines
    // down.
    view = finder.findRequiredView(source, R.id.club_dashboard_menu_text, "field 'today_club_menu_text'");
    target.today_club_menu_text = finder.castView(view, R.id.club_dashboard_menu_text, "field 'today_club_menu_text'");
    view = finder.findRequiredView(source, R.id.club_dashboard_menu, "field 'today_club_menu'");
    target.today_club_menu = finder.castView(view, R.id.club_dashboard_menu, "field 'today_club_menu'");
    view = finder.findRequiredView(source, R.id.all_venues_menu_text, "field 'all_venues_menu_text'");
    target.all_venues_menu_text = finder.castView(view, R.id.all_venues_menu_text, "field 'all_venues_menu_text'");
    view = finder.findRequiredView(source, R.id.all_venues_menu, "field 'all_venues_menu'");
    target.all_venues_menu = finder.castView(view, R.id.all_venues_menu, "field 'all_venues_menu'");
    view = finder.findRequiredView(source, R.id.submenu_about, "field 'submenu_about'");
    target.submenu_about = finder.castView(view, R.id.submenu_about, "field 'submenu_about'");
    // Another ID that differs from its field: my_scoreboard_menu_text fills
    // my_membership_menu_text, and my_scoreboard_menu fills my_membership_menu.
    view = finder.findRequiredView(source, R.id.my_scoreboard_menu_text, "field 'my_membership_menu_text'");
    target.my_membership_menu_text = finder.castView(view, R.id.my_scoreboard_menu_text, "field 'my_membership_menu_text'");
    view = finder.findRequiredView(source, R.id.my_scoreboard_menu, "field 'my_membership_menu'");
    target.my_membership_menu = finder.castView(view, R.id.my_scoreboard_menu, "field 'my_membership_menu'");
    view = finder.findRequiredView(source, R.id.member_rewards_menu_text, "field 'member_rewards_menu_text'");
    target.member_rewards_menu_text = finder.castView(view, R.id.member_rewards_menu_text, "field 'member_rewards_menu_text'");
    view = finder.findRequiredView(source, R.id.member_rewards_menu, "field 'member_rewards_menu'");
    target.member_rewards_menu = finder.castView(view, R.id.member_rewards_menu, "field 'member_rewards_menu'");
    view = finder.findRequiredView(source, R.id.all_tips_menu_text, "field 'all_tips_menu_text'");
    target.all_tips_menu_text = finder.castView(view, R.id.all_tips_menu_text, "field 'all_tips_menu_text'");
    view = finder.findRequiredView(source, R.id.all_tips_menu, "field 'all_tips_menu'");
    target.all_tips_menu = finder.castView(view, R.id.all_tips_menu, "field 'all_tips_menu'");
    view = finder.findRequiredView(source, R.id.about_ballatines_menu_text, "field 'about_ballatines_menu_text'");
    target.about_ballatines_menu_text = finder.castView(view, R.id.about_ballatines_menu_text, "field 'about_ballatines_menu_text'");
    view = finder.findRequiredView(source, R.id.about_ballatines_menu, "field 'about_ballatines_menu'");
    target.about_ballatines_menu = finder.castView(view, R.id.about_ballatines_menu, "field 'about_ballatines_menu'");
    view = finder.findRequiredView(source, R.id.tandc_menu_text, "field 'tandc_menu_text'");
    target.tandc_menu_text = finder.castView(view, R.id.tandc_menu_text, "field 'tandc_menu_text'");
    view = finder.findRequiredView(source, R.id.tandc_menu, "field 'tandc_menu'");
    target.tandc_menu = finder.castView(view, R.id.tandc_menu, "field 'tandc_menu'");
    view = finder.findRequiredView(source, R.id.privacy_menu_text, "field 'privacy_menu_text'");
    target.privacy_menu_text = finder.castView(view, R.id.privacy_menu_text, "field 'privacy_menu_text'");
    view = finder.findRequiredView(source, R.id.privacy_menu, "field 'privacy_menu'");
    target.privacy_menu = finder.castView(view, R.id.privacy_menu, "field 'privacy_menu'");
    view = finder.findRequiredView(source, R.id.help_tutorial_menu_text, "field 'help_tutorial_menu_text'");
    target.help_tutorial_menu_text = finder.castView(view, R.id.help_tutorial_menu_text, "field 'help_tutorial_menu_text'");
    view = finder.findRequiredView(source, R.id.help_tutorial_menu, "field 'help_tutorial_menu'");
    target.help_tutorial_menu = finder.castView(view, R.id.help_tutorial_menu, "field 'help_tutorial_menu'");
    view = finder.findRequiredView(source, R.id.report_menu_text, "field 'report_menu_text'");
    target.report_menu_text = finder.castView(view, R.id.report_menu_text, "field 'report_menu_text'");
    view = finder.findRequiredView(source, R.id.report_menu, "field 'report_menu'");
    target.report_menu = finder.castView(view, R.id.report_menu, "field 'report_menu'");
    view = finder.findRequiredView(source, R.id.settings_menu_text, "field 'settings_menu_text'");
    target.settings_menu_text = finder.castView(view, R.id.settings_menu_text, "field 'settings_menu_text'");
    view = finder.findRequiredView(source, R.id.settings_menu, "field 'settings_menu'");
    target.settings_menu = finder.castView(view, R.id.settings_menu, "field 'settings_menu'");
    view = finder.findRequiredView(source, R.id.member_details_menu_text, "field 'member_details_menu_text'");
    target.member_details_menu_text = finder.castView(view, R.id.member_details_menu_text, "field 'member_details_menu_text'");
    view = finder.findRequiredView(source, R.id.member_details_menu, "field 'member_details_menu'");
    target.member_details_menu = finder.castView(view, R.id.member_details_menu, "field 'member_details_menu'");
    // From here on the bindings cover the filter controls rather than the side menu entries, but
    // every one is still required, so the layout must contain them all.
    view = finder.findRequiredView(source, R.id.about_club_arrow_menu, "field 'about_club_arrow_menu'");
    target.about_club_arrow_menu = finder.castView(view, R.id.about_club_arrow_menu, "field 'about_club_arrow_menu'");
    view = finder.findRequiredView(source, R.id.arrow_filter, "field 'arrow_filter'");
    target.arrow_filter = finder.castView(view, R.id.arrow_filter, "field 'arrow_filter'");
    view = finder.findRequiredView(source, R.id.filter_selection, "field 'filter_selection'");
    target.filter_selection = finder.castView(view, R.id.filter_selection, "field 'filter_selection'");
    view = finder.findRequiredView(source, R.id.filter_box, "field 'filter_box'");
    target.filter_box = finder.castView(view, R.id.filter_box, "field 'filter_box'");
    // The IDs use the plural options while the fields use option: filter_box_options_tips and
    // filter_box_options_venues fill filter_box_option_tips and filter_box_option_venues.
    view = finder.findRequiredView(source, R.id.filter_box_options_tips, "field 'filter_box_option_tips'");
    target.filter_box_option_tips = finder.castView(view, R.id.filter_box_options_tips, "field 'filter_box_option_tips'");
    view = finder.findRequiredView(source, R.id.filter_box_options_venues, "field 'filter_box_option_venues'");
    target.filter_box_option_venues = finder.castView(view, R.id.filter_box_options_venues, "field 'filter_box_option_venues'");
    // Six venue filter choices follow, through golf_courses_option, and then three tip filter
    // choices.
    view = finder.findRequiredView(source, R.id.all_venues_option, "field 'all_venues_option'");
    target.all_venues_option = finder.castView(view, R.id.all_venues_option, "field 'all_venues_option'");
    view = finder.findRequiredView(source, R.id.bars_option, "field 'bars_option'");
    target.bars_option = finder.castView(view, R.id.bars_option, "field 'bars_option'");
    view = finder.findRequiredView(source, R.id.venues_been_option, "field 'venues_been_option'");
    target.venues_been_option = finder.castView(view, R.id.venues_been_option, "field 'venues_been_option'");
    view = finder.findRequiredView(source, R.id.driving_range_option, "field 'driving_range_option'");
    target.driving_range_option = finder.castView(view, R.id.driving_range_option, "field 'driving_range_option'");
    view = finder.findRequiredView(source, R.id.simulators_option, "field 'simulators_option'");
    target.simulators_option = finder.castView(view, R.id.simulators_option, "field 'simulators_option'");
    view = finder.findRequiredView(source, R.id.golf_courses_option, "field 'golf_courses_option'");
    target.golf_courses_option = finder.castView(view, R.id.golf_courses_option, "field 'golf_courses_option'");
    view = finder.findRequiredView(source, R.id.all_tips_option, "field 'all_tips_option'");
    target.all_tips_option = finder.castView(view, R.id.all_tips_option, "field 'all_tips_option'");
    view = finder.findRequiredView(source, R.id.my_tips_option, "field 'my_tips_option'");
    target.my_tips_option = finder.castView(view, R.id.my_tips_option, "field 'my_tips_option'");
    // The ID my_favourites_tips_option is stored in the field my_favourite_tips_option, with the s
    // dropped from favourites.
    view = finder.findRequiredView(source, R.id.my_favourites_tips_option, "field 'my_favourite_tips_option'");
    target.my_favourite_tips_option = finder.castView(view, R.id.my_favourites_tips_option, "field 'my_favourite_tips_option'");
    // The drawer_layout view goes into mDrawerLayout. Its field type decides which class castView
    // checks against, so the layout element must be compatible with that type.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    // Action bar pieces whose IDs do not match their field names: title_actionbar fills title,
    // filter_title fills title_filter, and frame_right_options fills right_options.
    view = finder.findRequiredView(source, R.id.title_actionbar, "field 'title'");
    target.title = finder.castView(view, R.id.title_actionbar, "field 'title'");
    view = finder.findRequiredView(source, R.id.filter_title, "field 'title_filter'");
    target.title_filter = finder.castView(view, R.id.filter_title, "field 'title_filter'");
    view = finder.findRequiredView(source, R.id.frame_right_options, "field 'right_options'");
    target.right_options = finder.castView(view, R.id.frame_right_options, "field 'right_options'");
    // The list and map toggles use generic IDs, action_list_option and action_map_option, but are
    // stored as action_list_venues and action_map_venues.
    view = finder.findRequiredView(source, R.id.action_list_option, "field 'action_list_venues'");
    target.action_list_venues = finder.castView(view, R.id.action_list_option, "field 'action_list_venues'");
    view = finder.findRequiredView(source, R.id.action_map_option, "field 'action_map_venues'");
    target.action_map_venues = finder.castView(view, R.id.action_map_option, "field 'action_map_venues'");
    // The open and close contents of the more button and its background switcher are bound as
    // three separate views. This keeps all three fields available to the activity at once.
    view = finder.findRequiredView(source, R.id.more_button_content_open, "field 'more_button_content_open'");
    target.more_button_content_open = finder.castView(view, R.id.more_button_content_open, "field 'more_button_content_open'");
    view = finder.findRequiredView(source, R.id.more_button_content_close, "field 'more_button_content_close'");
    target.more_button_content_close = finder.castView(view, R.id.more_button_content_close, "field 'more_button_content_close'");
    view = finder.findRequiredView(source, R.id.more_button_bg_switcher, "field 'more_button_bg_switcher'");
    target.more_button_bg_switcher = finder.castView(view, R.id.more_button_bg_switcher, "field 'more_button_bg_switcher'");
    // The view with ID actionbar_no_internet is stored in no_internet. This is the final binding,
    // so a missing view here fails only after every other field has been set.
    view = finder.findRequiredView(source, R.id.actionbar_no_internet, "field 'no_internet'");
    target.no_internet = finder.castView(view, R.id.actionbar_no_internet, "field 'no_internet'");
  }

  /**
   * Sets every field that bind assigned back to null, so the activity no longer references views
   * from the layout after unbinding. Any field added to bind needs a matching line here, or its
   * view stays referenced.
   */
  @Override public void unbind(T target) {
    // Unbind does no lookups and cannot fail on a missing view. It can run after a bind that threw
    // partway through, and it simply nulls fields that may never have been set.
    target.more_button = null;
    target.scroll_menu = null;
    target.today_club_menu_text = null;
    target.today_club_menu = null;
    target.all_venues_menu_text = null;
    target.all_venues_menu = null;
    target.submenu_about = null;
    target.my_membership_menu_text = null;
    target.my_membership_menu = null;
    target.member_rewards_menu_text = null;
    target.member_rewards_menu = null;
    target.all_tips_menu_text = null;
    target.all_tips_menu = null;
    target.about_ballatines_menu_text = null;
    target.about_ballatines_menu = null;
    target.tandc_menu_text = null;
    target.tandc_menu = null;
    target.privacy_menu_text = null;
    target.privacy_menu = null;
    target.help_tutorial_menu_text = null;
    target.help_tutorial_menu = null;
    target.report_menu_text = null;
    target.report_menu = null;
    target.settings_menu_text = null;
    target.settings_menu = null;
    target.member_details_menu_text = null;
    target.member_details_menu = null;
    target.about_club_arrow_menu = null;
    target.arrow_filter = null;
    target.filter_selection = null;
    target.filter_box = null;
    target.filter_box_option_tips = null;
    target.filter_box_option_venues = null;
    target.all_venues_option = null;
    target.bars_option = null;
    target.venues_been_option = null;
    target.driving_range_option = null;
    target.simulators_option = null;
    target.golf_courses_option = null;
    target.all_tips_option = null;
    target.my_tips_option = null;
    target.my_favourite_tips_option = null;
    // Clearing mDrawerLayout along with the other views means code in the activity that touches
    // the drawer after unbind will get a NullPointerException instead of a stale layout.
    target.mDrawerLayout = null;
    target.title = null;
    target.title_filter = null;
    target.right_options = null;
    target.action_list_venues = null;
    target.action_map_venues = null;
    target.more_button_content_open = null;
    target.more_button_content_close = null;
    target.more_button_bg_switcher = null;
    // Last of the 52 clears, matching the last assignment in bind.
    target.no_internet = null;
  }
}
