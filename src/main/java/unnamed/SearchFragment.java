/*
 * Search screen with a text field that shows live suggestions, a result list that pages in more
 * rows as the user scrolls, and a sort menu. Searches take one of two routes by settings mode:
 * mode 1 runs one API request, while mode 2 loads a page, refetches it through HtmlFetcher and
 * then parses it, with the handler moving each step onto the main thread. Only one BackgroundTask
 * is kept in currentTask. Each non-empty submitted search also advances a counter that sometimes
 * loads an interstitial ad.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    public Activity activity;
    public Context context;
    public EditText searchInput;
    public InputMethodManager inputMethodManager;
    public RecyclerView resultRecycler;
    public TextView emptyText;
    public ImageView sortButton;
    public ImageView clearButton;
    public AlertDialog loadingDialog;
    public RecyclerView suggestionRecycler;
    public SuggestionAdapter suggestionAdapter;
    /**
     * Stays false until setupView has built both the input and the list; search, performSearch,
     * submitSearch and searchWithHtml do nothing before then.
     */
    public boolean viewReady = false;
    /**
     * Mirrors the input text on every change; suggestion clicks and the clear button also set it.
     */
    public String searchQuery = "";
    public ProgressBar progressBar;
    public VideoAdapter videoAdapter;
    /**
     * Replaced with a fresh list at each new search and filled by the parser callback; loadMore
     * appends a null loading-row placeholder to it.
     */
    public ArrayList<VideoObject> videos;
    /**
     * The one task tracked at a time; each method that starts a search, suggestion lookup or page
     * load cancels the previous task first.
     */
    public BackgroundTask currentTask;
    /**
     * Number of rows before the end at which the scroll listener asks for the next page.
     */
    public int visibleThreshold = 5;
    public int lastVisibleItem;
    public int totalItemCount;
    /**
     * Blocks repeat loadMore calls from the scroll listener; the search and page-load completions
     * clear it, and it stays set when no next page token exists.
     */
    public boolean loadingMore;
    /**
     * Index into sortOptions of the checked choice, preselected when the sort dialog opens.
     */
    public int sortOption = 0;
    public String searchUrl;
    /**
     * Token for the next result page, replaced by each parser callback; an empty or null token
     * means there is no further page.
     */
    public String nextPageToken;
    public CharSequence[] sortOptions = new String[]{"Relevance"
            , "Publication date"
            , "View count"};
    /**
     * Holds the mode 2 page: first the raw page from HtmlDecoder, then the HtmlFetcher result that
     * parseSearchResults reads.
     */
    public String pageContent;
    public AppSettings settings;
    /**
     * Redraws every row when the current-track broadcast arrives; it is registered in onCreateView
     * and unregistered in onDestroy.
     */
    public BroadcastReceiver trackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.mwave.INTENT_CURRENT_TRACK_PLAYING".equals(intent.getAction())) {
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Runs on the main looper, so messages sent from any thread are handled there: message 1
     * starts the HtmlFetcher pass and message 2 parses the result into the list.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fetchHtml();
                    break;
                case 2:
                    parseSearchResults();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after the switch.
            return false;
        }
    });

    /**
     * Second mode 2 step: sends pageContent through HtmlFetcher, stores the result back in
     * pageContent and signals the handler to parse it.
     */
    public void fetchHtml() {
        new HtmlFetcher(context).fetch(pageContent,
                new YoutubeListParser.StringCallback() {
                    public void onResult(String result) {
                        pageContent = result;
                        handler.sendEmptyMessage(2);
                    }
                });
    }

    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppCompatAlertDialogStyle));
        builder.setTitle("Sort by");
        // Choices are not saved here; the OK handler reads the checked position, so Cancel keeps
        // the previous sortOption.
        builder.setSingleChoiceItems(sortOptions, sortOption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                sortOption = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                search(searchQuery);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Last mode 2 step: parses pageContent off the main thread, then shows the list, or the empty
     * text when no videos came back, and re-enables paging.
     */
    public void parseSearchResults() {
        if (this.currentTask != null)
            this.currentTask.cancelTask();
        // Starting from an empty list means the adapter gets no rows, not the previous results, if
        // the parser callback never runs.
        this.videos = new ArrayList();

        this.emptyText.setVisibility(View.GONE);
        this.resultRecycler.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.currentTask = new BackgroundTask(this.activity) {
            public void runInBackground() {
                YoutubeListParser.parseSearchPage(SearchFragment.this.context, searchUrl, pageContent, new YoutubeListParser.VideoListCallback() {
                    public void onVideosLoaded(ArrayList<VideoObject> videos, String nextPageToken) {
                        SearchFragment.this.videos = videos;
                        SearchFragment.this.nextPageToken = nextPageToken;
                    }
                });
            }

            public void onPostExecute() {
                super.onPostExecute();
                // Clearing loadingMore lets the scroll listener request the next page of the new
                // results.
                SearchFragment.this.loadingMore = false;
                SearchFragment.this.videoAdapter.setVideos(SearchFragment.this.videos);
                SearchFragment.this.progressBar.setVisibility(View.GONE);
                SearchFragment.this.resultRecycler.setVisibility(View.VISIBLE);
                if (videos.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        };
        this.currentTask.start();
    }

    /**
     * Called on each keystroke while the field has focus; it cancels whatever task is running, a
     * search included, and shows the parsed suggestions once the lookup finishes.
     */
    public final void loadSuggestions(final String query) {
        if (this.currentTask != null) {
            this.currentTask.cancelTask();
            this.currentTask = null;
        }
        this.currentTask = new BackgroundTask(this.activity) {
            public ArrayList<SuggestionItem> suggestions = new ArrayList();

            public void runInBackground() {
                this.suggestions = SuggestionParser.parse(query);
            }

            public void onPostExecute() {
                super.onPostExecute();
                SearchFragment.this.suggestionAdapter.setItems(this.suggestions);
            }
        };
        this.currentTask.start();
    }

    public final void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    public final void hideKeyboard() {
        this.inputMethodManager.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
    }

    /**
     * Input setup must run before the result list, because setupResultList toggles sortButton,
     * which setupSearchInput finds. viewReady is set only after both, and the closing submitSearch
     * runs no search and counts nothing while searchQuery is empty.
     */
    public void setupView(View view) {
        activity = getActivity();
        context = getActivity();
        settings = new AppSettings(activity);
        this.setupSearchInput(view);
        this.setupResultList(view);

        this.viewReady = true;
        this.submitSearch(this.searchQuery);
    }


    public final void createLoadingDialog() {
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.view_dialog_loading, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // Not cancelable, so back presses and outside taps cannot dismiss it; only
        // dismissLoadingDialog closes it.
        builder.setCancelable(false);
        builder.setView(dialogView);
        this.loadingDialog = builder.create();
        // A transparent window background leaves only the inflated layout visible.
        this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void setupResultList(View view) {
        this.videoAdapter = new VideoAdapter(this.activity);
        this.videos = new ArrayList();
        resultRecycler = view.findViewById(R.id.recyclerView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        this.resultRecycler.setLayoutManager(layoutManager);
        this.resultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                SearchFragment.this.totalItemCount = layoutManager.getItemCount();
                SearchFragment.this.lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and row 15 the last visible, 20 <= 15 + 5 holds, so
                // loadMore runs once and loadingMore blocks further calls until the page arrives.
                if (!SearchFragment.this.loadingMore && SearchFragment.this.totalItemCount <= SearchFragment.this.lastVisibleItem + SearchFragment.this.visibleThreshold) {
                    SearchFragment.this.loadingMore = true;
                    SearchFragment.this.loadMore();
                }
            }
        });

        this.videoAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // Passes the whole current list and the clicked index to the player.
                AppUtils.playVideo(SearchFragment.this.activity, SearchFragment.this.videoAdapter.getVideos(), position);
            }
        });

        this.resultRecycler.setAdapter(this.videoAdapter);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.GONE);
        this.emptyText = view.findViewById(R.id.txt_empty);
        this.emptyText.setText("No result");

        // The sort button is shown only in the modes that search, 1 and 2.
        if (settings.getMode() != 1 && settings.getMode() != 2) {
            this.sortButton.setVisibility(View.GONE);
        } else {
            this.sortButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setupSearchInput(View view) {
        this.inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.searchInput = view.findViewById(R.id.edit_text);

        this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                SearchFragment.this.searchQuery = charSequence.toString();
                // Suggestions and the clear button react only while the field has focus; text set
                // while it is unfocused updates searchQuery alone.
                if (SearchFragment.this.searchInput.hasFocus()) {
                    if (TextUtils.isEmpty(SearchFragment.this.searchQuery)) {
                        SearchFragment.this.clearButton.setVisibility(View.GONE);
                    } else {
                        SearchFragment.this.clearButton.setVisibility(View.VISIBLE);
                    }
                    SearchFragment.this.loadSuggestions(SearchFragment.this.searchQuery);
                }
            }
        });
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Fires for any editor action; returning true consumes it even when only the
                // empty-query toast is shown.
                if (!TextUtils.isEmpty(SearchFragment.this.searchQuery)) {
                    SearchFragment.this.searchInput.clearFocus();
                    SearchFragment.this.submitSearch(SearchFragment.this.searchQuery);
                } else {
                    Toast.makeText(SearchFragment.this.activity, "Please enter a keyword to search.", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        this.sortButton = view.findViewById(R.id.btn_sort);
        this.sortButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                SearchFragment.this.showSortMenu(view);
            }
        });

        this.clearButton = view.findViewById(R.id.btn_clear_text_search);
        this.clearButton.setVisibility(View.GONE);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchFragment.this.searchQuery = "";
                SearchFragment.this.searchInput.setText("");
                SearchFragment.this.searchInput.requestFocus();
            }
        });

        this.suggestionAdapter = new SuggestionAdapter(this.activity);
        this.suggestionRecycler = view.findViewById(R.id.recyclerViewSuggestion);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        this.suggestionRecycler.setLayoutManager(layoutManager);
        this.suggestionRecycler.setAdapter(this.suggestionAdapter);
        this.suggestionAdapter.setOnItemClickListener(new SuggestionAdapter.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                SearchFragment.this.searchQuery = SearchFragment.this.suggestionAdapter.getItems().get(position).getText();
                SearchFragment.this.searchInput.setText(SearchFragment.this.searchQuery);
                SearchFragment.this.searchInput.clearFocus();
                // Puts the cursor after the last character, for example at index 5 for a
                // five-letter query.
                int cursorPosition = SearchFragment.this.searchQuery.length();
                SearchFragment.this.searchInput.setSelection(cursorPosition);
                // Cancels whatever task is running before the new search starts.
                if (SearchFragment.this.currentTask != null) {
                    SearchFragment.this.currentTask.cancelTask();
                }
                SearchFragment.this.submitSearch(SearchFragment.this.searchQuery);
            }
        });

        this.searchInput.clearFocus();
    }

    /**
     * Settings values 1 and 2 run the same steps: show the loading dialog, ask IronSource to load
     * an interstitial, then dismiss the dialog; any other value does nothing.
     */
    public final void handleInterstitial() {
        if (settings.getInterstitialBackSearch() == 1) {
            showLoadingDialog();
            IronSource.loadInterstitial();
            dismissLoadingDialog();
        } else if (settings.getInterstitialBackSearch() == 2) {
            showLoadingDialog();
            IronSource.loadInterstitial();
            dismissLoadingDialog();


        }
    }


    public final void registerTrackReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.mwave.INTENT_CURRENT_TRACK_PLAYING");
        this.activity.registerReceiver(this.trackReceiver, filter);
    }

    public void search(String query) {
        // Ignores calls made before the view is ready or with an empty query; otherwise it
        // remembers the query, builds the URL from settings and dispatches by mode.
        if (this.viewReady && !TextUtils.isEmpty(query)) {
            this.searchQuery = query;
            this.searchUrl = SearchUrlBuilder.build(settings, query);
            performSearch(this.searchUrl);
        }
    }

    /**
     * Triggered by the scroll listener. With no next page token, loadingMore stays true, which
     * stops further scroll-triggered loads until a new search finishes. Otherwise a null row is
     * appended as the loading indicator, and LoadMoreTask removes it when the page arrives.
     */
    public final void loadMore() {
        if (this.currentTask != null)
            this.currentTask.cancelTask();
        if (TextUtils.isEmpty(nextPageToken)) {
            this.loadingMore = true;
        } else {
            this.videos.add(null);
            // Posting runs the insert notification after the current scroll callback returns,
            // instead of inside it.
            this.resultRecycler.post(new Runnable() {
                public void run() {
                    SearchFragment.this.videoAdapter.notifyItemInserted(SearchFragment.this.videos.size() - 1);
                }
            });
            this.currentTask = new LoadMoreTask(this, this.activity);
            this.currentTask.start();
        }
    }

    /**
     * First mode 2 step: loads the page for url off the main thread into pageContent, then
     * messages the handler to start the HtmlFetcher pass.
     */
    public void searchWithHtml(String url) {
        if (this.viewReady) {
            if (this.currentTask != null) {
                this.currentTask.cancelTask();
            }
            this.videos = new ArrayList();
            this.emptyText.setVisibility(View.GONE);
            this.resultRecycler.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.currentTask = new BackgroundTask(this.activity) {
                public void runInBackground() {
                    pageContent = HtmlDecoder.loadPage(SearchFragment.this.context, url);
                    Log.e("urlSearch = ", url);
                    Log.e("htmlDecode = ", pageContent);

                }

                public void onPostExecute() {
                    super.onPostExecute();
                    handler.sendEmptyMessage(1);

                }
            };
            this.currentTask.start();
        }
    }

    /**
     * Mode 1 goes straight to the API search, mode 2 starts the three-step page route, and any
     * other mode runs nothing.
     */
    public void performSearch(String url) {
        if (this.viewReady) {
            if (settings.getMode() == 1) {
                searchWithApi(url);
            } else if (settings.getMode() == 2) {
                searchWithHtml(url);
                Log.e("searchWithClient = ", "yes");
            }
        }
    }

    /**
     * Mode 1 search: one background request fills videos and nextPageToken through the callback,
     * and onPostExecute shows them.
     */
    public void searchWithApi(String url) {
        if (this.currentTask != null) {
            this.currentTask.cancelTask();
        }
        this.videos = new ArrayList();

        this.emptyText.setVisibility(View.GONE);
        this.resultRecycler.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.currentTask = new BackgroundTask(this.activity) {
            public void runInBackground() {
                YoutubeListParser.searchVideos(SearchFragment.this.context, url, new YoutubeListParser.VideoListCallback() {
                    public void onVideosLoaded(ArrayList<VideoObject> videos, String nextPageToken) {
                        SearchFragment.this.videos = videos;
                        SearchFragment.this.nextPageToken = nextPageToken;
                    }
                });
            }

            public void onPostExecute() {
                super.onPostExecute();

                // Results are shown only if the mode is still 1 when the request finishes.
                if (settings.getMode() == 1) {
                    SearchFragment.this.loadingMore = false;
                    SearchFragment.this.videoAdapter.setVideos(SearchFragment.this.videos);
                    SearchFragment.this.progressBar.setVisibility(View.GONE);
                    SearchFragment.this.resultRecycler.setVisibility(View.VISIBLE);
                    if (videos.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }

            }
        };
        this.currentTask.start();
    }

    /**
     * Loads an interstitial when the count before this search is a multiple of the interval: with
     * an interval of 3, counts 0, 3 and 6 trigger, so the first search and every third one after
     * it qualify. An interval of 0 throws ArithmeticException.
     */
    public final void onSearchPerformed() {
        // Always increment the count
        if (settings.getCountBackSearch() % settings.getNumberShowSearch() == 0) {
            handleInterstitial();
        }
        settings.setCountBackSearch(settings.getCountBackSearch() + 1);

    }

    /**
     * Does nothing before createLoadingDialog has run, for example during the first submitSearch
     * from setupView.
     */
    public final void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }


    /**
     * The music-only item is checked from settings when the menu opens. Tapping it flips the
     * setting and reruns the search, while the sort item opens the sort dialog.
     */
    public final void showSortMenu(View view) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(activity, R.style.AlertDialog_Custom_Dark), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_search_sort, popup.getMenu());
        MenuItem musicOnlyItem = popup.getMenu().findItem(R.id.menu_music_only);

        if (settings.isOnlyFlag()) {
            musicOnlyItem.setChecked(true);
        } else {
            musicOnlyItem.setChecked(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_music_only) {
                    if (musicOnlyItem.isChecked()) {
                        settings.setOnlyFlag(false);
                        musicOnlyItem.setChecked(false);
                    } else {
                        settings.setOnlyFlag(true);
                        musicOnlyItem.setChecked(true);
                    }
                    search(searchQuery);
                    return true;
                } else if (itemId == R.id.menu_sort) {
                    showSortDialog();
                    return true;
                } else {
                    // Other items return false, so the click is not consumed.
                    return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Clears suggestions and hides the keyboard even for empty input, but counts toward the
     * interstitial only for non-empty input, whatever the mode.
     */
    public void submitSearch(String input) {
        if (this.viewReady) {
            hideKeyboard();
            this.suggestionAdapter.setItems(new ArrayList());
            this.search(input);
            if (!TextUtils.isEmpty(input)) {
                onSearchPerformed();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        // The view is set up before the loading dialog is created, so a search started during
        // setup finds no dialog to show.
        setupView(view);
        createLoadingDialog();
        registerTrackReceiver();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering throws if the receiver is not registered; the exception is caught and
        // printed so the task cleanup below still runs.
        try {
            this.activity.unregisterReceiver(this.trackReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels and drops any task still in flight.
        if (this.currentTask != null) {
            this.currentTask.cancelTask();
            this.currentTask = null;
        }
    }

}
