/*
 * Shows the FAQ as a two-level list: categories, then the entries of one category, and each entry
 * opens a detail activity given the path of its stored file. onCreateView sets up the views and
 * asks IMSDKHelpManager to pull updates, registering this fragment's handler with it. onResume
 * builds the lists from the manager's cached content on a worker thread, then posts an update
 * message. The handler refreshes the adapter and rebuilds first when the message carries
 * IS_FORCE_UPDATE. currentDirectory tracks which level is showing and is shared by the back
 * button, item clicks and the handler.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.beans.FAQContentBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.FileAdapter;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IMSDKFaqFragment extends Fragment {

	/**
	 * Holds IMSDKHelpInfo's language after Helper.changeLanguage maps it; dynamicLanguage uses it
	 * to set the display locale.
	 */
	public String sLanguage = "en";
	private ListView faq_listview;
	private SearchView faq_listview_searchview;
	private FileAdapter faq_adapter;
	private Button faq_back_button;
	private Button faq_contactus_button;
	private TextView faq_helpcenter_textview;
	private TabWidget feedback_bottom_tabwidget;

	// 1:display objects belong to some category;
	// 0:display all categories
	private int currentDirectory = Constants.FIRST_DIRECTORY;
	/**
	 * Category names in the order first seen. This is the first-level list, and item clicks use it
	 * to tell a category from an entry.
	 */
	private ArrayList<String> categoryNameArrayList;
	/**
	 * Maps each category name to its entry strings. Each entry string is the title, then
	 * FEEDBACK_BLANK, then the text read from the detail file.
	 */
	private HashMap<String, ArrayList<String>> categoryNameAndItsFAQHashMap;
	/**
	 * Keyed by that same combined string and yields the FAQ id. Two entries with identical title
	 * and text share one key, so only the later id is kept.
	 */
	private HashMap<String, String> fAQAndIDHashMap;

	private LinearLayout faq_top_searchview_linearlayout;
	private static final float SEARCH_VIEW_TEXT_SIZE = 14;
	private String country = "";
	/**
	 * A flat list holding each category name at its first appearance, followed by entries in input
	 * order. It is handed to the adapter through setTotalObjects.
	 */
	private ArrayList<String> totalFAQContent;

	SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// The submitted query is trimmed, but text passed while typing is not.
			faq_adapter.getFilter().filter(query.trim());
			faq_listview_searchview.clearFocus();
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Empty or whitespace-only text passes null to the filter instead of the text.
			if (null != newText && newText.length() > 0 && newText.trim().length() > 0) {
				faq_adapter.getFilter().filter(newText);
			} else {
				faq_adapter.getFilter().filter(null);
			}
			return true;
		}
	};
	public View.OnClickListener backButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// From an entry list, back returns to the categories and restores the search bar, tabs
			// and title. From the categories, it finishes the host activity.
			if (currentDirectory == Constants.Second_DIRECTORY) {
				currentDirectory = Constants.FIRST_DIRECTORY;
				searchViewBarSwitch(View.VISIBLE);
				feedback_bottom_tabwidget.setVisibility(View.VISIBLE);
				faq_helpcenter_textview.setText(R.string.imsdk_feedback_faq_list_title);
			} else if (currentDirectory == Constants.FIRST_DIRECTORY) {
				getActivity().finish();
				return;
			}
			// Only FIRST_DIRECTORY reaches this line, and it yields the category list even though
			// category is null.
			faq_adapter.replaceDisplayObjects(displayObjectInListView(currentDirectory, null));
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.COMMON_UPDATE_QUESTION_LISTVIEW) {
				IMLogger.d("COMMON_UPDATE_QUESTION_LISTVIEW");
				Bundle b = msg.peekData();
				boolean isForceUpdate = false;
				if (b != null) {
					isForceUpdate = b.getBoolean(Constants.IS_FORCE_UPDATE, false);
				}
				// faq_adapter stays null until onCreateView, so a message that arrives earlier is
				// dropped.
				if (null != faq_adapter) {
					if (isForceUpdate) {
						// Without the force flag, the structures built by the worker thread are
						// used as they are.
						splitCategoryAndFAQ2HashMap(IMSDKHelpInfo.getLanguage(), isForceUpdate);
					}
					faq_adapter.setTotalObjects(totalFAQContent);
					faq_adapter.replaceDisplayObjects(displayObjectInListView(currentDirectory, null));
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.imsdk_feedback_faq_tab_view_content, container, false);
		// country must be read before dynamicLanguage, because that method builds the new default
		// Locale from it.
		country = getCurrentFromLocale();
		sLanguage = Helper.changeLanguage(IMSDKHelpInfo.getLanguage());
		// Replaces the process-wide default Locale and the activity's resource configuration, so
		// resource strings are resolved in the help language from then on.
		dynamicLanguage(sLanguage);
		faq_adapter = new FileAdapter(getActivity());
		faq_back_button = (Button) v.findViewById(R.id.faq_back_button);
		faq_contactus_button = (Button) v.findViewById(R.id.faq_contactus_button);
		faq_listview = (ListView) v.findViewById(R.id.faq_listview);
		faq_top_searchview_linearlayout = (LinearLayout) v
				.findViewById(R.id.faq_top_searchview_linearlayout);
		faq_listview_searchview = (SearchView) v.findViewById(R.id.faq_listview_searchview);

		faq_listview_searchview.setOnQueryTextListener(searchListener);
		faq_listview_searchview.setSubmitButtonEnabled(true);
		faq_listview_searchview.setIconifiedByDefault(true);
		faq_listview_searchview.setQueryHint(getResources().getString(
				R.string.imsdk_feedback_faq_search_hint));
		// This later call overrides the one above, so the search field starts out expanded.
		faq_listview_searchview.setIconifiedByDefault(false);
		// SearchView has no public accessor for its inner text field, so its framework id is
		// looked up by name to shrink the text size.
		int searchTextViewId = faq_listview_searchview.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchText = (TextView) faq_listview_searchview.findViewById(searchTextViewId);
		searchText.setTextSize(SEARCH_VIEW_TEXT_SIZE);
		faq_helpcenter_textview = (TextView) v
				.findViewById(R.id.faq_helpcenter_textview);
		// The tab bar lives in the host activity's layout, not in this fragment's view.
		feedback_bottom_tabwidget = (TabWidget) getActivity().findViewById(
				android.R.id.tabs);

		faq_back_button.setOnClickListener(backButtonListener);
		faq_contactus_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), IMSDKFeedbackReportActivity.class);
				startActivity(intent);
			}
		});
		faq_listview.setAdapter(faq_adapter);
		faq_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Keeps its value between clicks so an entry click can pass on the category opened
			// most recently.
			String category = "";

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = faq_adapter.getItem(position);
				IMLogger.d("item = " + item);
				// An item found in categoryNameArrayList opens that category; anything else is
				// treated as an entry.
				if (categoryNameArrayList.contains(item)) {
					currentDirectory = Constants.FIRST_DIRECTORY;
				} else {
					currentDirectory = Constants.Second_DIRECTORY;
				}
				if (currentDirectory == Constants.FIRST_DIRECTORY) {
					ArrayList<String> itemList = categoryNameAndItsFAQHashMap.get(item);
					// A category is only created together with its first entry, so this list has
					// at least one item.
					if (itemList.size() > 0) {
						searchViewBarSwitch(View.GONE);
						feedback_bottom_tabwidget.setVisibility(View.GONE);
						faq_adapter.replaceDisplayObjects(itemList);
						// Switches to entry level so the back button returns to the categories.
						currentDirectory = Constants.Second_DIRECTORY;
						faq_helpcenter_textview.setText(item);

						category = item;
						IMLogger.d("item category  = " + category);
					}
				} else if (currentDirectory == Constants.Second_DIRECTORY) {
					Intent intent = new Intent(getActivity(), IMSDKFeedbackItemActivity.class);

					String faqId = fAQAndIDHashMap.get(item);

					// Built the same way as the path splitCategoryAndFAQ2HashMap reads from. For
					// faqId "12" it is root + FAQ_DETAIL_DIRECTORY + language + separator +
					// EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + "12".
					String detailPath = Constants.FILES_STORE_ROOT_PATH
							+ Constants.FAQ_DETAIL_DIRECTORY + IMSDKHelpInfo.getLanguage()
							+ File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + faqId;
					IMLogger.d("Detail path = " + detailPath);
					intent.putExtra(Constants.DETAIL_FILE_PATH, detailPath);
					intent.putExtra("faq_id", faqId);
					// An entry reached through search, without opening a category first, carries
					// the previous category or "".
					intent.putExtra(Constants.DETAIL_FILE_ITEM_CATEGORY, category);
					IMLogger.d("category = " + category);
					startActivity(intent);
				}
			}
		});

		// Runs after every view and listener is set up, so update messages from the pull find an
		// adapter ready.
		pullTotalInfoFromBackend(IMSDKHelpInfo.getLanguage());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getActivity().getIntent();
		if (null != intent) {
			IMLogger.d(intent.getExtras());
		}
		// Setting the query to "" calls onQueryTextChange, which passes null to the filter and
		// drops the search left over from before.
		faq_listview_searchview.setQuery("", false);
		// The lists are built off the main thread, and the adapter is only touched later in
		// handleMessage.
		new Thread(new PrepareData4ListView(IMSDKHelpInfo.getLanguage())).start();
	}

	private class PrepareData4ListView implements Runnable {
		private String language;

		public PrepareData4ListView(String language) {
			this.language = language;
		}

		@Override
		public void run() {
			splitCategoryAndFAQ2HashMap(language, false);
			handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_LISTVIEW);
		}
	}

	private String getCurrentFromLocale() {
		String country = "";
		try {
			country = Locale.getDefault().getCountry();
		} catch (Exception e) {
			e.printStackTrace();
			IMLogger.d(e.getMessage());
		}
		return country;
	}

	private void dynamicLanguage(String langCoString) {
		// Combines the mapped language with the device country; for example, "fr" and "CA" give
		// fr_CA.
		Locale locale = new Locale(langCoString, country);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getResources().updateConfiguration(config, null);
	}

	/**
	 * Every call in this class passes a null category, so only FIRST_DIRECTORY returns a list.
	 */
	private ArrayList<String> displayObjectInListView(int currentDirectory, String category) {
		switch (currentDirectory) {
		case Constants.FIRST_DIRECTORY:
			return categoryNameArrayList;

		case Constants.Second_DIRECTORY:
			if (null == category) {
				return null;
			}
			return categoryNameAndItsFAQHashMap.get(category);

		default:
			IMLogger.e("Can not find the page = " + currentDirectory);
			return null;
		}
	}

	private void searchViewBarSwitch(int visibibly) {
		faq_top_searchview_linearlayout.setVisibility(visibibly);
		faq_listview_searchview.setVisibility(visibibly);
	}

	private void pullTotalInfoFromBackend(String language) {
		try {
			// The first line of this per-language file is the timestamp sent as dtLastUpdate.
			File latestLanguageFile = Helper.createNewFile(Constants.FILES_STORE_ROOT_PATH
					+ Constants.FAQ_DETAIL_DIRECTORY + IMSDKHelpInfo.getLanguage()
					+ Constants.EACH_LANGUAGE_LASTUPDATE_FILE);

			// DEFAULT_TIME is sent when the file is empty, its first line is empty, or reading
			// fails.
			String dtLastUpdate = Constants.DEFAULT_TIME;
			if (latestLanguageFile.length() > 0) {
				BufferedReader lanagueUpdateFileReader = null;
				try {
					lanagueUpdateFileReader = 
							new BufferedReader(new InputStreamReader(
							new FileInputStream(latestLanguageFile), "UTF-8"));
					String tmpDTLastUpdate = lanagueUpdateFileReader.readLine();
					if (tmpDTLastUpdate != null && tmpDTLastUpdate.length() != 0) {
						dtLastUpdate = tmpDTLastUpdate;
					}
				} catch (Exception e) {
					// A read failure is only logged, and the pull still goes ahead with
					// DEFAULT_TIME.
					IMLogger.w("read file " + latestLanguageFile + " failed : " + e.getMessage());
				} finally {
					if (lanagueUpdateFileReader != null) {
						try {
							lanagueUpdateFileReader.close();
						} catch (Exception e2) {
							IMLogger.w("close file failed : " + e2.getMessage());
						}
					}
				}
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("iAppId", String.valueOf(IMSDKHelpInfo.getGameId()));
			params.put("sLanguage", IMSDKHelpInfo.getLanguage());
			params.put("dtLastUpdate", dtLastUpdate);

			// The handler is registered before pullFAQ, so it is already in place when the pull
			// starts.
			IMSDKHelpManager.getInstance().setCommonHandler(handler);
			IMSDKHelpManager.getInstance().pullFAQ(params);

			IMLogger.d("pullTotalInfoFromBackend  params:" + params);
		} catch (IOException e) {
			// An IOException, for example from creating the timestamp file, skips the pull
			// entirely.
			IMLogger.w("IMSDKFaqFragmeng pullTotalInfoFromBackend catch IOException : "
					+ e.getMessage());
		}
	}

	/**
	 * Turns the manager's cached FAQ beans for one language into the four lookup structures the
	 * list and click handling read.
	 */
	private synchronized void splitCategoryAndFAQ2HashMap(String selectedLanguage, boolean forceUpdate) {
		IMLogger.d(" forceUpdate = " + forceUpdate);
		// Rebuilds when forced or while at least one structure is still null; otherwise the
		// built ones are kept. An empty or missing content list returns before anything is
		// assigned. The worker thread from onResume and the main-thread handler both call this,
		// so it is synchronized and the new structures are published only once complete.
		if (forceUpdate
				|| (categoryNameAndItsFAQHashMap == null || categoryNameArrayList == null || totalFAQContent == null)) {
			ArrayList<FAQContentBean> faqContentArrayList = IMSDKHelpManager.getInstance()
					.getFAQContentList(selectedLanguage);
			if (null == faqContentArrayList || faqContentArrayList.size() == 0) {
				return;
			}
			HashMap<String, ArrayList<String>> categoryNameAndItsFAQHashMap = new HashMap<String, ArrayList<String>>();
			ArrayList<String> categoryNameArrayList = new ArrayList<String>();
			ArrayList<String> totalFAQContent = new ArrayList<String>();
			HashMap<String, String> fAQAndIDHashMap = new HashMap<String, String>();

			IMLogger.d("Split FAQContent start ...  ");
			// For example, beans (A,q1), (B,q2), (A,q3) give categories [A,B], A mapped to
			// [q1,q3], and the flat list [A,q1,B,q2,q3].
			for (FAQContentBean faqContentBean : faqContentArrayList) {
				ArrayList<String> faqInCategoryList = categoryNameAndItsFAQHashMap
						.get(faqContentBean.sCategoryName);
				if (null == faqInCategoryList) {
					faqInCategoryList = new ArrayList<String>();
					categoryNameArrayList.add(faqContentBean.sCategoryName);
					totalFAQContent.add(faqContentBean.sCategoryName);
				}
				String detailPath = Constants.FILES_STORE_ROOT_PATH
						+ Constants.FAQ_DETAIL_DIRECTORY + IMSDKHelpInfo.getLanguage()
						+ File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY
						+ faqContentBean.iFaqId;
				String searchContent;
				try {
					// The detail file is read with the tag name "span" so that search also matches
					// body text; a read failure leaves only the title.
					searchContent = Helper.readContentFromFaq(detailPath, "span");
				} catch (IOException e) {
					e.printStackTrace();
					searchContent = "";
				}
				final String searchTitleAndContent = faqContentBean.sFaqTitle
						+ Constants.FEEDBACK_BLANK
						+ searchContent;
				IMLogger.d("searchTitleAndContent:" + searchTitleAndContent);
				fAQAndIDHashMap.put(searchTitleAndContent, faqContentBean.iFaqId);
				totalFAQContent.add(searchTitleAndContent);
				faqInCategoryList.add(searchTitleAndContent);
				// Puts the list back each time, which also stores a list that was just created for
				// a new category.
				categoryNameAndItsFAQHashMap.put(faqContentBean.sCategoryName, faqInCategoryList);
			}
			this.categoryNameAndItsFAQHashMap = categoryNameAndItsFAQHashMap;
			this.categoryNameArrayList = categoryNameArrayList;
			this.totalFAQContent = totalFAQContent;
			this.fAQAndIDHashMap = fAQAndIDHashMap;
			IMLogger.d("Split FAQContent end ...  ");
		}
	}
}
