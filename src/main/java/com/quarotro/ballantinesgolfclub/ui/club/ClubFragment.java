/*
 * Shows the club screen: a horizontal pager of dashboard cards inside a vertical scroll view, with
 * a list of nearby venues below it. onCreateView sets up the views and listeners and adds the
 * venues list. onResume attaches the adapter and fills it from the activity's dashboard data.
 * Paging moves the two edge images, stops their blinking once the user leaves page 0, and asks the
 * activity for more cards near the end. Both onCreateView and the listeners rely on the activity
 * field, which onCreateView assigns first.
 */
package com.quarotro.ballantinesgolfclub.ui.club;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.viewpager.DashboardAdapter;
import com.quarotro.ballantinesgolfclub.transformers.ClubTransformer;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.venues.VenuesListFragment;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.widgets.MyScrollView;

/**
 * The fragment serves as both the pull-to-refresh listener and the scroll listener, and
 * onCreateView registers it as each.
 */
public class ClubFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MyScrollView.ScrollViewListener {
  public static final String TAG = ClubFragment.class.getSimpleName();
  /**
   * This is assigned in onCreateView, so any method that uses it needs that call to have run
   * first.
   */
  DashboardActivity activity;
  SwipeRefreshLayout swipeLayout;
  ImageView edge_right, edge_left;
  Animation left_anim, right_anim;
  ViewPager pager;
  /**
   * This stays null until the first onResume calls setupAdapter, which is why
   * refreshAdapterArticles checks for null.
   */
  DashboardAdapter dashboardadapter;
  FrameLayout container_pager_club;
  MyScrollView scrollview_club;
  FrameLayout show_nearby_venues_option;
  LinearLayout container_nearby_venues_club;

  public ClubFragment() {
  }

  public static ClubFragment newInstance() {
    ClubFragment fragment = new ClubFragment();
    return fragment;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_club, container, false);
    // The host must be a DashboardActivity or this cast throws. The field is set before
    // startAnimationEdge, which uses it as the context for loading animations.
    activity = (DashboardActivity) getActivity();
    edge_right = (ImageView) rootView.findViewById(R.id.edge_right);
    edge_left = (ImageView) rootView.findViewById(R.id.edge_left);
    // The edges are tilted in opposite directions around the Y axis and shrunk to 75% so they face
    // each other.
    edge_left.setRotationY(18f);
    edge_right.setRotationY(-18f);
    edge_right.setScaleX(0.75f);
    edge_right.setScaleY(0.75f);
    edge_left.setScaleX(0.75f);
    edge_left.setScaleY(0.75f);
    startAnimationEdge();

    container_pager_club = (FrameLayout) rootView.findViewById(R.id.container_pager_club);
    pager = (ViewPager) rootView.findViewById(R.id.pager_club);
    scrollview_club = (MyScrollView) rootView.findViewById(R.id.scroll_club);
    scrollview_club.setScrollViewListener(this);
    show_nearby_venues_option = (FrameLayout) rootView.findViewById(R.id.show_nearby_venues);
    container_nearby_venues_club = (LinearLayout) rootView.findViewById(R.id.container_nearby_venues_club);
    // size the pager to the screen height minus the status bar
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int height = displaymetrics.heightPixels;
    // This is an estimate of the status bar in pixels: 60 above xhigh density and 38 at or below
    // it. For example, a 1920 px screen at a higher density gives a pager height of 1860.
    int heightStatus = 60;
    if (displaymetrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH)
      heightStatus = 38;
    container_pager_club.getLayoutParams().height = height - heightStatus;
    pager.setPageTransformer(true, new ClubTransformer());
    swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
    swipeLayout.setOnRefreshListener(this);
    // The refresh indicator starts 20 dip from the top and ends 70 dip down, with both values
    // converted to pixels.
    swipeLayout.setProgressViewOffset(true, (int) Utils.convertDIPtoPixels(getActivity(), 20), (int) Utils.convertDIPtoPixels(getActivity(), 70));
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // At offset 0 the page is settled, and the left edge shows on every page except the first.
        // Under 0.2 the edges slide apart in step with the offset, so 0.1 gives -40 and +40. Over
        // 0.8 they slide back using 1 minus the offset, so 0.85 gives about -60 and +60. Between
        // 0.2 and 0.8 the translation keeps its last value.
        if (positionOffset == 0) {
          if (position != 0) {
            edge_left.setVisibility(View.VISIBLE);
          }
        } else if (positionOffset < 0.2) {
          // The first page has no card on its left, so its left edge is hidden while the drag
          // begins.
          if (position == 0) {
            edge_left.setVisibility(View.GONE);
          } else {
            edge_left.setVisibility(View.VISIBLE);
          }
          int translate_x = -400;
          edge_left.setTranslationX((int) (positionOffset * translate_x));
          edge_right.setTranslationX((int) (positionOffset * -translate_x));
        } else if (positionOffset > 0.8) {
          edge_left.setVisibility(View.VISIBLE);
          int translate_x = -400;
          edge_left.setTranslationX((int) ((1 - positionOffset) * translate_x));
          edge_right.setTranslationX((int) ((1 - positionOffset) * -translate_x));
        } else {
          edge_left.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onPageSelected(int position) {
        // Example: with 10 cards, selecting position 8 requests the cards after the last one.
        if (checkLoadMore(position))
          activity.loadMoreCards(dashboardadapter.getCount() - 1);
        // The first move off page 0 stops the blinking. stopAnimationEdge clears the animation
        // fields, so later calls do nothing.
        if (position != 0)
          stopAnimationEdge();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // Pull-to-refresh is allowed only while the pager is idle, so a horizontal card drag
        // cannot start a refresh.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          swipeLayout.setEnabled(true);
        } else {
          swipeLayout.setEnabled(false);
        }
      }
    });
    show_nearby_venues_option.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        scrollview_club.smoothScrollTo(0, container_nearby_venues_club.getTop());
      }
    });
    // The venues are added here only if dashboard data has already arrived. Otherwise
    // resetListOfVenues must be called once it does.
    addNearbyVenues();
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Running this on every resume reloads the cards from the activity when the user returns to
    // this screen.
    setupAdapter(pager);
  }

  private void startAnimationEdge() {
    // Each animation is loaded once and reused until stopAnimationEdge clears it.
    if (left_anim == null)
      left_anim = AnimationUtils.loadAnimation(activity, R.anim.blink_edge_left);
    edge_left.setAnimation(left_anim);
    if (right_anim == null)
      right_anim = AnimationUtils.loadAnimation(activity, R.anim.blink_edge_right);
    edge_right.setAnimation(right_anim);
  }

  private void stopAnimationEdge() {
    if (left_anim != null) {
      left_anim.cancel();
      left_anim = null;
      edge_left.setAnimation(null);
      // With the animation gone, the plain edge drawable is set as the image.
      edge_left.setImageDrawable(activity.getResources().getDrawable(R.drawable.edge));
    }
    if (right_anim != null) {
      right_anim.cancel();
      right_anim = null;
      edge_right.setAnimation(null);
      edge_right.setImageDrawable(activity.getResources().getDrawable(R.drawable.edge));
    }
  }


  private boolean checkLoadMore(int position) {
    LogUtils.LOGD("pager", "currentItem" + position + " and adapter cards: " + dashboardadapter.getCount());
    // more cards are loaded when the second-to-last page is selected
    if (dashboardadapter != null && position == dashboardadapter.getCount() - 2)
      return true;
    return false;
  }

  @Override
  public void onRefresh() {
    // When offline the indicator is cleared at once. Otherwise the club reloads and the indicator
    // stays visible for 5000 ms.
    if (activity.checkInternet()) {
      activity.refreshClub();
      // The handler is tied to the thread that receives the refresh callback. The 5000 ms delay
      // does not depend on when refreshClub finishes.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          swipeLayout.setRefreshing(false);
        }
      }, 5000);
    } else swipeLayout.setRefreshing(false);
  }


  public void refreshAdapterArticles() {
    if (dashboardadapter != null) {
      // If the activity has no dashboard yet, the adapter receives null in place of a card list.
      dashboardadapter.setData(activity.getDataDashboard() != null ? activity.getDataDashboard().getCards() : null);
      dashboardadapter.notifyDataSetChanged();
    }
  }

  public void resetListOfVenues() {
    addNearbyVenues();
  }

  private void setupAdapter(ViewPager pager) {
    // One adapter is built on the child fragment manager and kept across resumes.
    if (dashboardadapter == null)
      dashboardadapter = new DashboardAdapter(activity.getApplicationContext(), getChildFragmentManager());
    // Attached before the refresh, so the pager shown hears it. A pager made again for the kept
    // fragment goes on with the pages the adapter holds, which each refresh keeps to the current
    // cards (see DashboardAdapter.restoreState).
    if (pager.getAdapter() == null)
      pager.setAdapter(dashboardadapter);
    refreshAdapterArticles();
  }

  private void moveMoreButton(boolean hide) {
    activity.moveMoreButton(hide);
  }

  @Override
  public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
    // The last child holds the content, so a zero difference means the view is scrolled to the
    // bottom. For example, a bottom of 2000, a height of 800 and a scrollY of 1200 give 0, which
    // hides the button.
    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
    if (diff == 0) {
      moveMoreButton(true);//hide
    } else {
      moveMoreButton(false);//show
    }
  }

  /**
   * replace swaps out any earlier venues fragment, so repeated calls do not stack lists.
   */
  public void addNearbyVenues() {
    if (activity.getDataDashboard() != null && activity.getDataDashboard().getVenues() != null) {
      //fix container height to fit all the venue items
      container_nearby_venues_club.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.venue_item_height) * (activity.getDataDashboard().getVenues().size());
      VenuesListFragment venuesListFragment = VenuesListFragment.newInstance(1);
      FragmentManager manager = getChildFragmentManager();
      FragmentTransaction ft = manager.beginTransaction();
      ft.replace(R.id.container_nearby_venues_club, venuesListFragment);
      // This commit still runs after the fragment's state has been saved, but then the change can
      // be lost if the state is restored.
      ft.commitAllowingStateLoss();
    }
  }

}
