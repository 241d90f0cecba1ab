package com.inet.usersandgroups.api.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.search.DisplayNameCustomizer;
import com.inet.search.ResultLineFactory;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.SearchTag;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.command.TextSearchCommandBuilder;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.index.SearchResultEntryAdjuster;
import com.inet.search.resultlinefactory.DefaultResultLineFactory;
import com.inet.search.veto.SearchIndexVeto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The search engine for users and groups.
 *
 */
@InternalApi
public class UserGroupSearchEngine {

    /**
     * The default value for the priority of fields that are added as tags.
     */
    public static final int DEFAULT_FIELD_PRIORITY = 100;

    private IndexSearchEngine<GUID> searchEngine;

    private UserGroupSearchDataCache dataCache;

    private final ResultLineFactory resultLineFactory;

    private final DisplayNameCustomizer displayNameCustomizer;

    private SearchIndexVeto searchIndexVeto;

    /**
     * Create a new engine for the groups and users.
     *
     * @param useOriginalInRecoveryMode passed on to the created index search engine
     */
    public UserGroupSearchEngine(boolean useOriginalInRecoveryMode) {
        // createSearchEngine and createReindexKey run inside this constructor. Subclass overrides
        // therefore run before the subclass's own field initializers.
        this.searchEngine = createSearchEngine(useOriginalInRecoveryMode);

        this.resultLineFactory = new DefaultResultLineFactory();
        this.displayNameCustomizer = new UserGroupDisplayNameCustomizer();
    }

    /**
     * Can be used to decide if a request is permitted
     *
     * @param searchIndexVeto can be null
     */
    public void setSearchIndexVeto( @Nullable SearchIndexVeto searchIndexVeto ) {
        this.searchIndexVeto = searchIndexVeto;
    }

    /**
     * Create a new IndexSearchEngine
     *
     * @param useOriginalInRecoveryMode passed on to the created index search engine
     * @return a new IndexSearchEngine
     */
    protected IndexSearchEngine<GUID> createSearchEngine(boolean useOriginalInRecoveryMode) {
        // The index name is fixed. Two engines built by this method use the same name.
        return new IndexSearchEngine<>("usergroupsearch", createReindexKey(), useOriginalInRecoveryMode, GUID.class);
    }

    /**
     * Creates the reindex key that is passed to the index search engine. Can be overwritten to return a non-null key.
     *
     * @return a unique key or null
     */
    protected String createReindexKey() {
        return null;
    }

    /**
     * Initialize this engine with searchable data
     *
     * @param cache the cache which has information about users and groups
     * @throws IOException if the index exists and can not read
     */
    public void init( UserGroupSearchDataCache cache ) throws IOException {
        if (cache == null) {
            throw new IllegalArgumentException("search data cache must not be null");
        }
        // init may run only once. dataCache is set before setData, so after a failed init a second
        // call also throws here.
        if (this.dataCache != null) {
            throw new IllegalStateException("search data cache is already set");
        }

        try {
            this.dataCache = cache;

            // All tags are registered before setData, so the index is built knowing every tag.
            for (SearchTag searchTag : cache.getSearchTags()) {
                searchEngine.addTag(searchTag);
            }

            if( searchIndexVeto != null ) {
                // The veto status brackets index creation. On IOException it is marked failed and
                // the exception is rethrown.
                searchIndexVeto.setStatusToStartingInitOfIndex( searchEngine );
            }
            searchEngine.setData(cache);
            if( searchIndexVeto != null ) {
                searchIndexVeto.setStatusToFinishedInitOfIndex();
            }
        } catch( IOException ex ) {
            if( searchIndexVeto != null ) {
                searchIndexVeto.setStatusToFailedInitOfIndex();
            }
            throw ex;
        }
    }

    /**
     * Liefert die Index-Suchmaschine zurück.
     *
     * @return Die Index-Suchmaschine
     */
    public IndexSearchEngine<GUID> getSearchEngine() {
        return searchEngine;
    }

    /**
     * Returns true if the tag is registered.
     *
     * @param key the tag
     * @return true if the tag exist
     */
    public boolean hasTag(String key) {
        return searchEngine.getTag(key) != null;
    }

    /**
     * Creates a list of all tags starting with the given input.
     *
     * @param phrase The user input to get the tag suggestion list for
     * @return A list of all tags that fit this input.
     */
    public List<String> getSuggestedTags( String phrase ) {
        // No second restriction is passed to the engine.
        return searchEngine.getSuggestedTags( phrase, null );
    }

    /** Search for users and groups.
     *
     * @param searchPhrase the text
     * @param additionalExpressions additional expressions for filter
     * @param boostingExpressions additional expressions for boosting
     * @param maxResults maximal number of results
     * @param searchID search
     * @return result
     */
    public SearchResult<GUID> search( @Nonnull String searchPhrase , @Nonnull List<SearchExpression> additionalExpressions, @Nonnull List<SearchExpression> boostingExpressions, int maxResults, @Nullable SearchID searchID) {

        // maxResults must be positive. It is also the limit handed to getCacheEntries.
        if (maxResults <= 0) {
            throw new IllegalArgumentException( "max number of search result entries must be greater than zero" );
        }

        // 1. Build a basic command
        SearchCommand searchCommand = new TextSearchCommandBuilder(searchEngine, searchPhrase).build();
        searchCommand.setID(searchID);

        // Add additional AndSearchExpressions to do a filter
        AndSearchExpression filterFields = new AndSearchExpression();
        // This copies only the expressions built from the search phrase, before the additional
        // filters are added. The adjuster therefore sees only the user's own terms.
        filterFields.addAll(searchCommand.getSearchExpression());

        // Additional expressions join the command's main expression and so restrict the hits.
        // Boosting expressions only affect ranking.
        searchCommand.getSearchExpression().addAll(additionalExpressions);
        for (SearchExpression expression : boostingExpressions) {
            searchCommand.addBoostingExpression(expression);
        }

        // 2. Execute the command
        SearchResult<GUID> searchResult = searchEngine.search(searchCommand);

        // 3. look in the cache for data
        List<SearchResultEntry<GUID>> searchEntries = searchResult.getEntries();
        List<GUID> ids = searchEntries.stream().map(SearchResultEntry::getId).collect(Collectors.toList());
        // Only the first maxResults IDs still in the cache, in hit order, get data.
        Map<GUID, Map<String, Object>> cacheEntries = dataCache.getCacheEntries(ids, maxResults);

        // adjust entries for result
        SearchResultEntryAdjuster<GUID> adjuster =
                new SearchResultEntryAdjuster<>(resultLineFactory, displayNameCustomizer, searchEngine, filterFields);

        List<SearchResultEntry<GUID>> newSearchEntries = new ArrayList<>();
        for (SearchResultEntry<GUID> entry : searchEntries) {
            Map<String, Object> entryData = cacheEntries.get(entry.getId());
            //Only entries present in the cache will be considered to handle changes entries in the searchindex as well
            if( entryData != null ) {
                // Hits without cache data are dropped. They are either no longer in the cache or
                // beyond maxResults.
                adjuster.processEntry(entry, entryData);
                newSearchEntries.add(entry);
            }
        }

        // sort the adjusted entries
        Collections.sort(newSearchEntries);

        // there are more valid entries than i returned
        boolean isPartial = searchResult.isPartialResult() || searchEntries.size() > newSearchEntries.size();

        return new SearchResult<>(newSearchEntries, isPartial);
    }
}
