/*
 * Feeds an autocomplete dropdown. Each non-empty constraint given to the filter from getFilter
 * starts three lookups: one through SuggestionLoader, one in the injected repository and one over
 * the in-memory bookmarks that loadAll fills. Each lookup hands its list to mergeSuggestions in
 * its own slot, and the per-source lists persist between calls, so a result from one source keeps
 * the latest results of the other two. The merge interleaves the stored lists into at most five
 * items, sorts them by icon and passes them to updateItems, which replaces the shown items and
 * notifies the view. getView then renders those items with a recycled ViewHolder and one of three
 * tinted icons.
 */
package com.garnevan.videocast.suggestion;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.suggestion.data.DataRepository;
import com.garnevan.videocast.suggestion.data.Suggestion;
import com.garnevan.videocast.suggestion.async.Consumer;
import com.garnevan.videocast.suggestion.async.Emitter;
import com.garnevan.videocast.suggestion.async.Observable;
import com.garnevan.videocast.suggestion.async.ObservableOnSubscribe;
import com.garnevan.videocast.suggestion.async.Scheduler;
import com.garnevan.videocast.suggestion.async.Schedulers;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A suggestion adapter for the autocomplete view below the URL/search box.
 * Suggestions come from the suggestion loader, the repository and the stored bookmarks.
 * The lists are merged on a background scheduler and published on the main thread.
 */
public class SearchSuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * Set by SuggestionAdapterMembersInjector through the inject call at the start of the
     * constructor, which reads the theme from it right after.
     */
    AppPreferences settings;

    /**
     * Read once in the constructor, so a theme changed later is not seen by this adapter's
     * getView.
     */
    private int themeMode;

    /**
     * The list that getView and getCount read; only updateItems changes it, under the adapter's
     * lock.
     */
    private final List<Suggestion> items = new ArrayList<>(5);
    /**
     * Latest result per source, kept between merges. mergeSuggestions overwrites one only when its
     * argument for that source is non-null, and clearLists empties all three.
     */
    private final List<Suggestion> historyItems = new ArrayList<>(5);
    private final List<Suggestion> bookmarkItems = new ArrayList<>(5);
    private final List<Suggestion> suggestionItems = new ArrayList<>(5);
    /**
     * Every stored bookmark, filled by loadAll and scanned by queryBookmarks; it is empty until
     * the loadAll body has run, and queries made before then find no bookmark matches.
     */
    private final List<Suggestion> allBookmarks = new ArrayList<>(5);

    @NonNull
    private final Context context;

    /**
     * Static, so it is shared by every adapter instance; while it is true, performFiltering skips
     * the web lookup and only the bookmark and repository lookups start.
     */
    private static volatile boolean searching = false;
    private static final Scheduler ioScheduler = Schedulers.io();
    private final Comparator<Suggestion> priorityComparator = new SuggestionComparator();

    private static class SuggestionComparator implements Comparator<Suggestion> {

        @Override
        public int compare(@NonNull Suggestion suggestion1, @NonNull Suggestion suggestion2) {
            return comparePriority(suggestion1, suggestion2);
        }

        /**
         * Orders by icon alone: a star sorts before any other icon, history sorts before icons
         * other than star, and equal icons return 0. For search, history and star items the result
         * is star, history, search.
         */
        public int comparePriority(@NonNull Suggestion suggestion1, @NonNull Suggestion suggestion2) {
            int priority;
            if (suggestion1.getIcon() == suggestion2.getIcon()) {
                priority = 0;
            } else if (suggestion1.getIcon() == R.drawable.ic_star_black) {
                priority = -1;
            } else if (suggestion2.getIcon() == R.drawable.ic_star_black) {
                priority = 1;
            } else if (suggestion1.getIcon() == R.drawable.ic_history) {
                priority = -1;
            } else {
                priority = 1;
            }
            return priority;
        }
    }

    /**
     * Instead of returning matches in FilterResults, this filter starts asynchronous lookups that
     * update the adapter directly.
     */
    private static class SuggestionFilter extends Filter {

        @NonNull
        private final SearchSuggestionAdapter adapter;

        SuggestionFilter(@NonNull SearchSuggestionAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Selecting a suggestion puts its title, not its URL, into the text field as the
            // string form of the result.
            return ((Suggestion) resultValue).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                // Lowercased with the default locale and trimmed; queryBookmarks compares
                // stored entries against this form.
                String query = constraint.toString().toLowerCase(Locale.getDefault()).trim();

                // Skipped only while some web lookup is inside its load() call, the one span in
                // which searching is true.
                if (!searching) {
                    adapter.queryWeb(query).subscribeOn(Schedulers.computation())
                            .observeOn(Schedulers.mainThread())
                            .subscribe(new Consumer<List<Suggestion>>() {
                                @Override
                                public void accept(@Nullable List<Suggestion> webSuggestions) {
                                    adapter.mergeSuggestions(null, null, webSuggestions);
                                }
                            });
                }

                adapter.queryBookmarks(query).subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.mainThread())
                        .subscribe(new Consumer<List<Suggestion>>() {
                            @Override
                            public void accept(@Nullable List<Suggestion> bookmarkMatches) {
                                // Matches from the stored bookmarks go into the bookmark slot.
                                adapter.mergeSuggestions(bookmarkMatches, null, null);
                            }
                        });

                adapter.queryRepository(query).subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.mainThread())
                        .subscribe(new Consumer<List<Suggestion>>() {
                                    @Override
                                    public void accept(@Nullable List<Suggestion> fromRepo) {
                                        // Repository results go into the history slot.
                                        adapter.mergeSuggestions(null, fromRepo, null);
                                    }
                                });

                // results carries no values, and count is set to 1 whatever the lookups find; the
                // suggestions reach the adapter through the subscriptions above instead.
                results.count = 1;
            } else {
                // Empty input empties the three source lists; the shown items change only at the
                // next merge, such as the one publishResults starts.
                adapter.clearLists();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Ignores the results and re-merges the stored per-source lists, so the dropdown
            // reflects whatever the lookups have stored so far.
            adapter.mergeSuggestions(null, null, null);
        }

    }

    /**
     * Caches the three child views of a row so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        final TextView titleView;
        final TextView urlView;
        final ImageView iconView;

        ViewHolder(@NonNull View view) {
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.urlView = (TextView) view.findViewById(R.id.url);
            this.iconView = (ImageView) view.findViewById(R.id.suggestionIcon);
        }

    }

    @NonNull
    private final Drawable searchIcon;
    @NonNull
    private final Drawable starIcon;
    @NonNull
    private final Drawable historyIcon;

    /**
     * Perform asynchronous suggestion requests
     * @param query the search term to get suggestions for
     * @return an observable query for the stored bookmarks
     */
    @NonNull
    private Observable<List<Suggestion>> queryBookmarks(@NonNull final String query) {

        // The scan compares against query as given, so callers pass it lowercased the way
        // performFiltering does; an uppercase query would never match the lowercased URL or title.
        return Observable.create(new ObservableOnSubscribe<List<Suggestion>>() {
            @Override
            public void subscribe(@NonNull Emitter<List<Suggestion>> emitter) {
                // Takes at most 5 entries in stored order. A URL matches by lowercase prefix, a
                // title by lowercase containment: "news" matches the title "My News".
                List<Suggestion> results = new ArrayList<>(5);
                int count = 0;
                for (int n = 0; n < allBookmarks.size() && count < 5; n++) {
                    // The URL test comes first and the else-if prevents a second add, so a
                    // bookmark matching by both URL and title appears once.
                    if (allBookmarks.get(n).getUrl()
                            .toLowerCase(Locale.getDefault()).startsWith(query)) {
                        results.add(allBookmarks.get(n));
                        count++;
                    } else if (allBookmarks.get(n).getTitle()
                            .toLowerCase(Locale.getDefault()).contains(query)) {
                        results.add(allBookmarks.get(n));
                        count++;
                    }
                }
                emitter.onNext(results);
                emitter.onComplete();
            }
        });
    }

    /**
     * Synchronized so that clearing, refilling and notifying happen as one step under the
     * adapter's lock.
     */
    private synchronized void updateItems(List<Suggestion> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Takes the given lists and combines them into one list, taking one item of each
     * in turn until the maximum of results is reached or all are added, then sorts it
     * by priority. A null list keeps the previously stored items for its source.
     *
     * @param bookmarks   the suggestions matched from the stored bookmarks
     * @param history     the suggestions from the repository
     * @param web         the suggestions from the suggestion loader
     */
    private void mergeSuggestions(@Nullable final List<Suggestion> bookmarks,
                                  @Nullable final List<Suggestion> history,
                                  @Nullable final List<Suggestion> web) {
        // One bookmark, one web and one history item are taken per round until 5 are reached. With
        // 3 bookmarks, 4 web and 2 history the list is b1 w1 h1 b2 w2, and sorting then reorders
        // it by icon.
        Observable.create(new ObservableOnSubscribe<List<Suggestion>>() {
            @Override
            public void subscribe(@NonNull Emitter<List<Suggestion>> emitter) {
                List<Suggestion> joinedList = new ArrayList<>(5);

                // A null argument leaves that source's stored list as it was; an empty list clears
                // it.
                if (bookmarks != null) {
                    bookmarkItems.clear();
                    bookmarkItems.addAll(bookmarks);
                }

                if (history != null) {
                    historyItems.clear();
                    historyItems.addAll(history);
                }

                if (web != null) {
                    suggestionItems.clear();
                    suggestionItems.addAll(web);
                }

                // The iterators are taken after the updates above, so they walk the lists as just
                // stored.
                Iterator<Suggestion> historyIterator = historyItems.iterator();
                Iterator<Suggestion> bookmarkIterator = bookmarkItems.iterator();
                Iterator<Suggestion> webIterator = suggestionItems.listIterator();

                // Runs until five items are chosen or every source is drained. A drained source is
                // simply skipped, so 3 web items and nothing else yield those 3.
                while (joinedList.size() < 5 && (bookmarkIterator.hasNext() || webIterator.hasNext()
                        || historyIterator.hasNext())) {
                    if (bookmarkIterator.hasNext()) {
                        joinedList.add(bookmarkIterator.next());
                    }

                    // Checked again because the bookmark add just above may have reached five.
                    if (webIterator.hasNext() && joinedList.size() < 5) {
                        joinedList.add(webIterator.next());
                    }

                    if (historyIterator.hasNext() && joinedList.size() < 5) {
                        joinedList.add(historyIterator.next());
                    }
                }

                // Collections.sort is stable, so items with the same icon keep their interleaved
                // order while star icons, then history icons, move to the front.
                Collections.sort(joinedList, priorityComparator);
                emitter.onNext(joinedList);
                emitter.onComplete();
            }
        }).subscribeOn(ioScheduler).observeOn(Schedulers.mainThread())
                .subscribe(new Consumer<List<Suggestion>>() {
                    @Override
                    public void accept(@Nullable final List<Suggestion> newList) {
                        updateItems(newList);
                    }
                });
    }

    /**
     * Perform asynchronous suggestion requests
     * @param query the search term to get suggestions for
     * @return an observable query for the suggestion loader
     */
    @NonNull
    private Observable<List<Suggestion>> queryWeb(@NonNull final String query) {
        // Resolved when queryWeb is called, so the lookup holds the Application from VideoCastApp
        // rather than the adapter's context.
        Application application = VideoCastApp.get(context);

        return Observable.create(new ObservableOnSubscribe<List<Suggestion>>() {
            @Override
            public void subscribe(@NonNull final Emitter<List<Suggestion>> emitter) {
                // searching covers only the load() call itself; onResult may run inside that call
                // or after it.
                searching = true;
                new SuggestionLoader(query, application, new SuggestionCallback() {
                    @Override
                    public void onResult(@NonNull List<Suggestion> results) {
                        emitter.onNext(results);
                        emitter.onComplete();
                    }
                }).load();
                searching = false;
            }
        });
    }

    /**
     * Perform asynchronous suggestion requests
     * @param query the search term to get suggestions for
     * @return an observable query for the repository
     */
    @NonNull
    private Observable<List<Suggestion>> queryRepository(@NonNull final String query) {

        return Observable.create(new ObservableOnSubscribe<List<Suggestion>>() {
            @Override
            public void subscribe(@NonNull final Emitter<List<Suggestion>> emitter) {
                // repository is the instance injected in the constructor; its results go to the
                // history slot.
                List<Suggestion> results = repository.search(query);
                emitter.onNext(results);
                emitter.onComplete();
            }
        });
    }

    private void clearLists() {
        // Clears only the three source lists, never items or allBookmarks, so the loaded bookmarks
        // need no reload.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull Emitter<Void> emitter) {
                bookmarkItems.clear();
                historyItems.clear();
                suggestionItems.clear();
                emitter.onComplete();
            }
        }).subscribeOn(ioScheduler).observeOn(Schedulers.mainThread()).run();
    }

    public void loadAll() {
        // Replaces allBookmarks with the result of AppUtils.loadBookmarkItems; the constructor
        // calls it once, and calling it again picks up bookmarks added since.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull Emitter<Void> emitter) {
                allBookmarks.clear();
                allBookmarks.addAll(AppUtils.loadBookmarkItems(context));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).run();
    }

    /**
     * Set by the injector and read by queryRepository.
     */
    DataRepository repository;
    public SearchSuggestionAdapter(@NonNull Context context) {
        // Must run first: it fills settings, which the next line reads, and repository. Without
        // it, settings.getAppTheme would throw a NullPointerException.
        VideoCastApp.getComponent().inject(this);
        this.context = context;
        themeMode = settings.getAppTheme();

        // load bookmarks
        loadAll();

        // Tinted once here and shared by every row, so getView does no drawable work per row.
        searchIcon = AppUtils.getTintedDrawable(context, R.drawable.ic_search_24dp_black);
        starIcon = AppUtils.getTintedDrawable(context, R.drawable.ic_star_black);
        historyIcon = AppUtils.getTintedDrawable(context, R.drawable.ic_history);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        // Positions outside 0..size-1 give null instead of an exception.
        return position < items.size() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0; BaseAdapter's default hasStableIds is false, so the ids are not
        // relied on.
        return 0;
    }

    @Override
    public Filter getFilter() {
        // A new SuggestionFilter is made on each call, and all of them drive this same adapter.
        return new SuggestionFilter(this);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its holder is
        // stored in the tag; otherwise the holder saved there is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.two_line_autocomplete, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Suggestion item = items.get(position);
        holder.titleView.setText(item.getUrl());
        holder.urlView.setText(item.getTitle());

        // theme 1 shows the title in white
        if (themeMode == 1) {
            holder.titleView.setTextColor(Color.WHITE);
        }

        final Drawable image;
        // Chooses one of the three cached drawables by the item's icon id; an unknown id falls
        // back to the search icon.
        switch (item.getIcon()) {
            case R.drawable.ic_search_24dp_black:
                image = searchIcon;
                break;
            case R.drawable.ic_history:
                image = historyIcon;
                break;
            case R.drawable.ic_star_black:
                image = starIcon;
                break;
            default:
                image = searchIcon;
                break;
        }
        holder.iconView.setImageDrawable(image);

        return view;
    }

}
