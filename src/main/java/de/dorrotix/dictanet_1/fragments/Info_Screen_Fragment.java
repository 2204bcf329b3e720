/*
 * Builds a paged info screen: an optional header, a ViewPager2 of content pages with left and
 * right arrows and a tab indicator, and a bottom bar of text buttons split by thin dividers.
 * newInstance has to run before the view is created, because it puts the page and button lists
 * into static fields that onCreateView reads; only the header string id travels in the arguments
 * bundle. Each Info_Screen_Page fills its ViewStub in onResume, choosing a web view, formatted
 * HTML text or a plain layout by which argument keys it holds. One button may start disabled and
 * becomes enabled once the last page is selected.
 */
package de.dorrotix.dictanet_1.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.utils.TypefaceUtils;
import de.dorrotix.dictanet_1.R;

import java.util.ArrayList;

public class Info_Screen_Fragment extends Fragment {

	public static final String TAG = Info_Screen_Fragment.class.getCanonicalName();
	public static final String IS_HEADER = Info_Screen_Fragment.class.getName() + ".IS_HEADER";
	/**
	 * Shared by all instances: each newInstance call overwrites these, so a later call replaces
	 * the lists an earlier fragment reads on its next onCreateView.
	 */
	static ArrayList<Info_Screen_Page> pages;
	static ArrayList<Button> buttons;
	/**
	 * Index into buttons of the button created disabled; a value outside 0 to buttons.size() - 1
	 * disables none.
	 */
	static int disabledButtonPosition;

	Custom_TextView_AutoResize header;
	ViewPager2 pager;
	RelativeLayout page_indicator_Container;
	ImageButton page_indicator_left, page_indicator_right;
	TabLayout page_indicator;
	LinearLayout button_container;
	/**
	 * Set in onCreateView only when a button index matches disabledButtonPosition, otherwise null,
	 * which the page callback checks before enabling it.
	 */
	Basic_Info_Button disabledButton;

	public Info_Screen_Fragment() {
		// Required empty public constructor
	}

	/**
	 * A header id of 0 leaves the key out, and onCreateView then hides the header view. The lists
	 * are kept by reference.
	 */
	public static Info_Screen_Fragment newInstance(@StringRes int header, ArrayList<Info_Screen_Page> pages, ArrayList<Button> buttons, int disableBtnNmbTillEnd) {
		Info_Screen_Fragment fragment = new Info_Screen_Fragment();
		Bundle args = new Bundle();
		if(header != 0) {
			args.putInt(IS_HEADER, header);
		}
		fragment.setArguments(args);

		Info_Screen_Fragment.pages = pages;
		Info_Screen_Fragment.buttons = buttons;
		disabledButtonPosition = disableBtnNmbTillEnd;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container no view is built and the fragment has no view.
		if(container == null)
			return null;
		View view = inflater.inflate(R.layout.is_base_layout, container, false);
		header = view.findViewById(R.id.info_screen_header);
		pager = view.findViewById(R.id.info_screen_pager);
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				// Arrows follow the position: with 3 pages, position 0 hides the left arrow, 2
				// hides the right one and 1 shows both. With a single page, position 0 is also the
				// last, so the inner check enables the disabled button there too.
				if(position == 0) {
					page_indicator_left.setVisibility(View.GONE);
					page_indicator_right.setVisibility(View.VISIBLE);
					if(position == pages.size() - 1 && disabledButton != null)
						disabledButton.setEnabled(true);
				} else if(position == pages.size() - 1) {
					page_indicator_left.setVisibility(View.VISIBLE);
					page_indicator_right.setVisibility(View.GONE);
					// Nothing disables the button again, so paging back from the last page leaves
					// it enabled.
					if(disabledButton != null)
						disabledButton.setEnabled(true);
				} else {
					page_indicator_left.setVisibility(View.VISIBLE);
					page_indicator_right.setVisibility(View.VISIBLE);
				}
				super.onPageSelected(position);
			}
		});
		page_indicator_Container = view.findViewById(R.id.info_screen_page_indicator_container);
		page_indicator_left = view.findViewById(R.id.info_screen_page_indicator_left);
		page_indicator_left.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
		page_indicator_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The left arrow is hidden on the first page and the right one on the last, so
				// these taps normally stay inside the page range.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});
		page_indicator = view.findViewById(R.id.info_screen_page_indicator);
		page_indicator_right = view.findViewById(R.id.info_screen_page_indicator_right);
		page_indicator_right.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
		page_indicator_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});
		button_container = view.findViewById(R.id.info_screen_button_bar);

		// Each Button spec becomes a Basic_Info_Button; its label resource id is resolved to a
		// string here.
		if(buttons != null && buttons.size() > 0) {
			for(int i = 0; i < buttons.size(); i++) {
				Basic_Info_Button btn = new Basic_Info_Button(
						  getContext(),
						  getResources().getString(buttons.get(i).getLabel()),
						  buttons.get(i).getAction(),
						  buttons.get(i).getDrawableLeft(),
						  buttons.get(i).getDrawableTop(),
						  buttons.get(i).getDrawableRight(),
						  buttons.get(i).getDrawableBottom());
				// Only the button whose index equals disabledButtonPosition starts disabled and is
				// remembered for the page callback.
				if(disabledButtonPosition == i) {
					btn.setEnabled(false);
					disabledButton = btn;
				}
				button_container.addView(btn);
				// separators only between buttons, not after the last one
				if(i < buttons.size() - 1) {
					button_container.addView(new Separator(getActivity()));
				}
			}
		}

		// The key is only present when newInstance got a nonzero header id.
		if(getArguments().containsKey(IS_HEADER)) {
			header.setText(getArguments().getInt(IS_HEADER));
		} else {
			header.setVisibility(View.GONE);
		}

		// Pages are added in list order, so a page's list index equals its pager position.
		Info_Screen_Pager_Adapter adapter = new Info_Screen_Pager_Adapter(this);
		for(Info_Screen_Page page : pages)
			adapter.addFragment(page);

		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// With a single page there is nothing to navigate, so arrows and indicator are hidden
		// together.
		if(adapter.getItemCount() == 1) {
			page_indicator_Container.setVisibility(View.GONE);
		}

		// The mediator creates one tab per adapter item and keeps tab selection and pager position
		// in step; the empty strategy gives the tabs no text or icon.
		new TabLayoutMediator(page_indicator, pager, new TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
			}
		}).attach();
		return view;
	}

	/**
	 * A text view acting as a button: a click runs the stored action if it is non-null, and each
	 * button takes an equal share of the bar width.
	 */
	public static class Basic_Info_Button extends AppCompatTextView {

		private Runnable btnAction;

		public Basic_Info_Button(Context context, String text, Runnable action, @DrawableRes int drawable_left, @DrawableRes int drawable_top, @DrawableRes int drawable_right, @DrawableRes int drawable_bottom) {
			super(context);
			setText(text);
			setCompoundDrawablesWithIntrinsicBounds(drawable_left, drawable_top, drawable_right, drawable_bottom);
			btnAction = action;
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(btnAction != null)
						btnAction.run();
				}
			});
			TypefaceUtils.setTypeface_TextView(this);
			setButtonStyle();
			manageLayoutParams();
		}

		public void setButtonStyle() {
			setBackground(null);
			setTypeface(getTypeface(), Typeface.BOLD);
			setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
			// getDimension already returns pixels, so the size is passed as px to avoid scaling
			// the sp value a second time.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
			setGravity(Gravity.CENTER);
			setMinimumHeight((int) getResources().getDimension(R.dimen.actionbar_height));
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if(isEnabled()) {
				setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
			} else {
				setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
			}
		}

		private void manageLayoutParams() {
			// Width 0 with weight 1 splits the room left after the separators evenly, so three
			// buttons each get a third of it.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layoutParams.gravity = Gravity.CENTER;
			setLayoutParams(layoutParams);
		}
	}

	/**
	 * A 1 dp wide black line that fills the bar's height between two buttons.
	 */
	public static class Separator extends View {

		public Separator(Context context) {
			super(context);
			setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
			setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_1), LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Describes one bar button: a label string resource, an optional action and four drawable
	 * resource ids, where 0 means no drawable on that side.
	 */
	public static class Button {
		private int _label;
		private Runnable _action = null;
		private int _drawable_left;
		private int _drawable_top;
		private int _drawable_right;
		private int _drawable_bottom;

		// all In One:
		public Button(@StringRes int label, Runnable action, @DrawableRes int drawable_left, @DrawableRes int drawable_top, @DrawableRes int drawable_right, @DrawableRes int drawable_bottom) {
			_label = label;
			_action = action;
			_drawable_left = drawable_left;
			_drawable_top = drawable_top;
			_drawable_right = drawable_right;
			_drawable_bottom = drawable_bottom;
		}

		// No drawables:
		public Button(@StringRes int label, Runnable action) {
			_label = label;
			_action = action;
			_drawable_left = _drawable_top = _drawable_right = _drawable_bottom = 0;
		}

		int getLabel() {return _label;}

		Runnable getAction() {return _action;}

		int getDrawableLeft() {return _drawable_left;}

		int getDrawableTop() {return _drawable_top;}

		int getDrawableRight() {return _drawable_right;}

		int getDrawableBottom() {return _drawable_bottom;}

	}

	/**
	 * Holds ready-built page fragments; createFragment hands back the stored instance for a
	 * position instead of making a new one.
	 */
	private static class Info_Screen_Pager_Adapter extends FragmentStateAdapter {

		private ArrayList<Fragment> screens;

		public Info_Screen_Pager_Adapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
			super(fragmentManager, lifecycle);
			screens = new ArrayList<>();
		}

		public Info_Screen_Pager_Adapter(@NonNull Fragment fragment) {
			super(fragment);
			screens = new ArrayList<>();
		}

		public Info_Screen_Pager_Adapter(@NonNull FragmentActivity fragmentActivity) {
			super(fragmentActivity);
			screens = new ArrayList<>();
		}

		void addFragment(Fragment screen) {
			// Appends at the end, since getItemCount equals the list size.
			addFragment(getItemCount(), screen);
		}

		/**
		 * pos must lie between 0 and the current size, as ArrayList.add throws
		 * IndexOutOfBoundsException otherwise.
		 */
		void addFragment(int pos, Fragment screen) {
			screens.add(pos, screen);
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			return screens.get(position);
		}

		@Override
		public int getItemCount() {
			return screens.size();
		}
	}

	/**
	 * One pager page. The factory used decides its argument keys, and onResume picks the content
	 * by checking CONTENT_URL first, then CONTENT_DATA, and falls back to a plain layout.
	 */
	public static class Info_Screen_Page extends Fragment {

		private static final String LAYOUT_ID = TAG + ".LAYOUT_ID";
		private static final String CONTENT_URL = TAG + ".CONTENT_URL";
		private static final String CONTENT_DATA = TAG + ".CONTENT_DATA";
		private static final String CONTENT_DATA_ARGS = TAG + ".CONTENT_DATA_ARGS";
		private static final String TITLE_ID = TAG + ".TITLE_ID";
		ViewStub content;

		public static Info_Screen_Page newInstance(@LayoutRes int layout) {
			Info_Screen_Page fragment = new Info_Screen_Page();
			Bundle args = new Bundle();
			args.putInt(LAYOUT_ID, layout);
			fragment.setArguments(args);
			return fragment;
		}

		public static Info_Screen_Page newInstance(@NonNull String url, @StringRes int title) {
			Info_Screen_Page fragment = new Info_Screen_Page();
			Bundle args = new Bundle();
			args.putString(CONTENT_URL, url);
			if(title != 0) {
				args.putInt(TITLE_ID, title);
			}
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * content is a string resource whose format placeholders are filled from args, then shown
		 * as HTML inside layout.
		 */
		public static Info_Screen_Page newInstance(@LayoutRes int layout, @StringRes int content, String... args) {
			Info_Screen_Page fragment = new Info_Screen_Page();
			Bundle bargs = new Bundle();
			bargs.putInt(LAYOUT_ID, layout);
			bargs.putInt(CONTENT_DATA, content);
			bargs.putStringArray(CONTENT_DATA_ARGS, args);
			fragment.setArguments(bargs);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The base layout only holds a ViewStub; the real content is inflated into it later in
			// onResume.
			View view = inflater.inflate(R.layout.is_base_content, container, false);
			content = view.findViewById(R.id.info_screen_page_content);
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			Bundle args = getArguments();
			if(args.containsKey(CONTENT_URL)) {
				// The stub's layout resource is 0 until it is set here, so the inflation runs on
				// the first resume only and later resumes skip it.
				if(content.getLayoutResource() == 0) {
					content.setLayoutResource(R.layout.is_web_content);
					View inflated = content.inflate();
					WebView web = inflated.findViewById(R.id.is_web_screen);
					web.getSettings().setJavaScriptEnabled(true);
					web.loadUrl(args.getString(CONTENT_URL));
					// The title text stays hidden unless a nonzero title id was given.
					if(args.containsKey(TITLE_ID)) {
						Custom_TextView_Typeface text = inflated.findViewById(R.id.is_web_screen_text_1);
						text.setText(args.getInt(TITLE_ID));
						text.setVisibility(View.VISIBLE);
					}
				}
			} else if(args.containsKey(CONTENT_DATA)) {
				if(content.getLayoutResource() == 0) {
					content.setLayoutResource(args.getInt(LAYOUT_ID));
					// The layout's root must be a RelativeLayout whose first child is a
					// Custom_TextView_Typeface, otherwise these casts throw ClassCastException.
					RelativeLayout rl = (RelativeLayout) content.inflate();
					Custom_TextView_Typeface contentText = (Custom_TextView_Typeface) rl.getChildAt(0);
					// getString fills the resource's placeholders from the array: "Version %1$s"
					// with {"2"} becomes "Version 2"; the result is parsed as HTML, and
					// LinkMovementMethod makes its links clickable.
					contentText.setText(Html.fromHtml(getString(args.getInt(CONTENT_DATA), (Object[]) args.getStringArray(CONTENT_DATA_ARGS)), Html.FROM_HTML_MODE_LEGACY));
					contentText.setMovementMethod(LinkMovementMethod.getInstance());
				}
			} else {
				if(content.getLayoutResource() == 0) {
					content.setLayoutResource(args.getInt(LAYOUT_ID));
					content.inflate();
				}
			}
		}
	}
}
