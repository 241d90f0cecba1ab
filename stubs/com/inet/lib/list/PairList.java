/* Replacement of the base library's list of pairs. */
package com.inet.lib.list;

import java.util.ArrayList;
import java.util.Map;

/**
 * A list of pairs.
 *
 * @param <K> the type of the first of a pair
 * @param <V> the type of the second of a pair
 */
public class PairList<K, V> extends ArrayList<Map.Entry<K, V>>
{
}
