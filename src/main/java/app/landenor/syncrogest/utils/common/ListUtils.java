/*
 * Null-tolerant helpers for lists, arrays and hash maps: a null collection counts as empty and as
 * size zero, so callers can skip their own null checks.
 */
package app.landenor.syncrogest.utils.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListUtils
{

    public static boolean isEmpty(List theObj)
    {
        return (theObj == null || theObj.size() < 1) ? true : false;
    }

    /**
     * True when the list is null, empty, or holds at least one null element; [a, null] gives true.
     */
    public static boolean isEmptyOrNullValues(List theObj)
    {
        if(isEmpty(theObj))
            return true;

        for (int i = 0; i < theObj.size(); i++) {
            if(theObj.get(i) == null)
                return true;
        }

        return false;
    }

    public static <T> boolean isEmpty(T[] theObj)
    {
        return (theObj == null || theObj.length < 1) ? true : false;
    }

    public static int size(List theList)
    {
        return (theList != null) ? theList.size() : 0;
    }

    /**
     * Null lists count as zero, so null plus a two-element list gives 2.
     */
    public static int size(List list1, List list2)
    {
        return ListUtils.size(list1) + ListUtils.size(list2);
    }

    public static <T>  int size(T[] theList)
    {
        return (theList != null) ? theList.length : 0;
    }

    public static boolean isEmpty(HashMap theObj)
    {
        return (theObj == null || theObj.size() < 1) ? true : false;
    }

    /**
     * Returns null, not an empty list, for null input; otherwise a new ArrayList with the same
     * elements in the same order.
     */
    public static <T> ArrayList<T> toArrayList(List<T> list)
    {
        ArrayList<T> arrayList = null;
        if (list != null)
        {
            arrayList = new ArrayList<T>();
            for (int i = 0; i < list.size(); i++)
            {
                arrayList.add(list.get(i));
            }
        }
        return arrayList;
    }
}
