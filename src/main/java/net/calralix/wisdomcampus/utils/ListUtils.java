/*
 * Copies the first size strings of a list into a new list. A null list or a size of zero or less
 * gives an empty list, and a size beyond the list's length copies everything.
 */
package net.calralix.wisdomcampus.utils;

import java.util.ArrayList;

public class ListUtils {
    /**
     * 截取列表的前 size 个元素
     * @param list
     * @param size 最大长度
     * @return
     */
    public static ArrayList<String> subArrayList(ArrayList<String>list, int size)  {
        ArrayList<String> list1 = new ArrayList<String>();
        int length = list == null ? 0 : Math.min(size, list.size());
        for (int t=0; t<length; t++) {
            list1.add(list.get(t));
        }
        return list1;
    }
}
