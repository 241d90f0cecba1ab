/*
 * Collects one search hit for a cached entry: the matches found per search tag, a hit count, a
 * rank, an exact-match flag and lazily built display lines. The ordering puts stronger hits first,
 * so sorting a list of these entries ranks it best to worst.
 */
package com.inet.search.index;

import com.inet.search.ResultLineFactory;
import com.inet.search.SearchResultEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class IndexResultEntry<ID> implements SearchResultEntry<ID>
{
  private final ID cacheId;

  private final IndexSearchEngine engine;

  @Nonnull
  private final HashMap<String, List<String>> matchedFields = new HashMap<>();

  private boolean exactMatch;

  private int hitCount;

  private int rank;

  private Comparable displayValue;

  private String firstLine;

  private String secondLine;

  private ResultLineFactory lineFactory;

  private Map<String, Object> cacheEntry;

  private String secondLineKey;

  private List<String> displayFields;

  IndexResultEntry( ID cacheId, boolean exactMatch, String key, String value, @Nullable IndexSearchEngine engine )
  {
    this.cacheId = cacheId;
    this.engine = engine;
    addMatch( exactMatch, key, value );
  }

  void incrementHits()
  {
    hitCount++;
  }

  void addMatch( boolean exact, String searchTerm, String displayValue )
  {
    // Empty display values are dropped entirely, so matches passing "" neither record a field nor
    // set the exact flag.
    if( displayValue.isEmpty() )
    {
      return;
    }
    if( exact )
    {
      // The flag only ever turns on; a later inexact match keeps an earlier exact one.
      this.exactMatch = exact;
    }
    List<String> matches = matchedFields.get( searchTerm );
    if( matches == null )
    {
      matches = new ArrayList<>();
      this.matchedFields.put( searchTerm, matches );
    }
    if( !matches.contains( displayValue ) )
    {
      matches.add( displayValue );
    }
  }

  @Override
  public void setResultLinesFactory( ResultLineFactory resultLineFactory )
  {
    this.lineFactory = resultLineFactory;
  }

  @Override
  public void setCacheEntry( Map cacheEntry )
  {
    this.cacheEntry = cacheEntry;
  }

  @Override
  public void setFieldsInculdeInDisplayName( List fieldsIncludeInDisplayName )
  {
    this.displayFields = fieldsIncludeInDisplayName;
  }

  @Override
  public void setDisplayName( @Nullable Comparable displayName )
  {
    this.displayValue = displayName;
  }

  @Override
  public void setFieldKeyForSecondResultLine( String fieldKeyForSecondResultLine )
  {
    this.secondLineKey = fieldKeyForSecondResultLine;
  }

  void setRank( int rank )
  {
    this.rank = rank;
  }

  @Override
  public ID getId()
  {
    return cacheId;
  }

  @Override
  public String getFirstResultLine()
  {
    // Built once on first call and cached; the line factory must be set before this runs.
    if( firstLine == null )
    {
      String displayName = displayValue == null ? null : displayValue.toString();
      firstLine = lineFactory.createFirstResultLine( matchedFields, displayName, displayFields );
    }
    return firstLine;
  }

  @Override
  public String getSecondResultLine()
  {
    if( secondLine == null )
    {
      secondLine = lineFactory.createSecondResultLine( matchedFields, cacheEntry, secondLineKey, engine );
    }
    return secondLine;
  }

  /**
   * @return the fields that matched the search (search tags)
   */
  @Override
  public Set<String> getMatchedFields()
  {
    return matchedFields.keySet();
  }

  /**
   * @return <code>true</code> if we have matches for the "secondLineKey" and the value of the second line key starts with the last of these matches
   */
  boolean matchesSecondLineKey()
  {
    // check if the second line key exists 
    List<String> searchTerms = matchedFields.get( secondLineKey );
    // E.g. a last matched value "Mil" and a stored value "Miller" compare as "mil" and "miller",
    // so this returns true. The cache entry must be set before this runs.
    if( searchTerms != null && !searchTerms.isEmpty() )
    {
      String term = searchTerms.get( searchTerms.size() - 1 ).toLowerCase();// last search term we need to match
      Object value = cacheEntry.get( secondLineKey );
      String strValue = (value == null ? "" : value.toString()).toLowerCase();
      return strValue.startsWith( term );
    }
    return false;
  }

  public int compareEntries( SearchResultEntry<ID> o )
  {
    IndexResultEntry<ID> oi = (IndexResultEntry<ID>)o;

    // A negative result sorts this entry first. More hits win, then higher rank, then an exact
    // match, then a second-line-key match. Ties fall to the display value, where null sorts last
    // and Strings compare ignoring case.
    if( hitCount != oi.hitCount )
    {
      return hitCount > oi.hitCount ? -1 : 1;
    }
    else if( rank != oi.rank )
    {
      return rank > oi.rank ? -1 : 1;
    }
    else if( exactMatch != oi.exactMatch )
    {
      return exactMatch ? -1 : 1;
    }
    else if( matchesSecondLineKey() != oi.matchesSecondLineKey() )
    {
      return matchesSecondLineKey() ? -1 : 1;
    }
    else if( displayValue == oi.displayValue )
    {
      return 0;
    }
    else if( displayValue == null )
    {
      return 1;
    }
    else if( oi.displayValue == null )
    {
      return -1;
    }
    else if( displayValue.getClass() == String.class )
    {
      return ((String)displayValue).compareToIgnoreCase( (String)oi.displayValue );
    }
    return displayValue.compareTo( oi.displayValue );
  }

  @Override
  public int compareTo( SearchResultEntry<ID> o )
  {
    return compareEntries( o );
  }
}
