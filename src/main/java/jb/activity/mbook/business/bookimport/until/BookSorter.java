/*
 * Sorts lists of BookItem in one of three modes chosen by sortByMode: by the initial of the name,
 * by file size descending, or by last modified time descending. The initial-based sort builds a
 * new list by inserting each item at a position found by binary search, then moves the first
 * element once more with reposition. Each item's pinyin key is computed lazily from the first
 * character of its name through PinyinHelper. All key comparisons go through compareKeys, which
 * returns 0, 1 or 2 for smaller, equal or greater instead of a signed int.
 */
package jb.activity.mbook.business.bookimport.until;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jb.activity.mbook.business.bookimport.BookItem;

public class BookSorter {
    private static BookSorter instance;
    
    public static BookSorter getInstance() {
        if (instance == null) {
            instance = new BookSorter();
        }
        return instance;
    }
    
    /**
     * Mode 0 returns a new list and leaves the argument's order unchanged, while modes 1 and 2
     * sort the given list in place and return it; other modes return it as is, so callers should
     * use the returned reference.
     */
    public ArrayList<BookItem> sortByMode(int mode,ArrayList<BookItem> list){
        switch (mode) {
            case 0:
                list = sortByPinyin(list);
                break;
            case 1:
                sortBySizeDesc(list);
                break;
            case 2:
                sortByTimeDesc(list);
                break;
            default:
                break;
        }
        return list;
    }

    private ArrayList<BookItem> sortByPinyin(ArrayList<BookItem> bookItemList) {
        ArrayList<BookItem> temp=new ArrayList<BookItem>(bookItemList.size());
        for (int i = 0; i < bookItemList.size(); i++) {
            insertSorted(temp,bookItemList.get(i));
        }
        return reposition(temp);
    }

    public void sortByTimeDesc(ArrayList<BookItem> list) {
        Collections.sort(list,new Comparator<BookItem>() {

            @Override
            public int compare(BookItem item1, BookItem item2) {
                return compareByTime(item1,item2);
            }
            
            public int compareByTime( BookItem item1, BookItem item2) {
                // Negating compareTo puts the most recent modification time first.
                return -item1.getLastModifyTime().compareTo(item2.getLastModifyTime());
            }
        });
    }
    
    public void sortBySizeDesc(ArrayList<BookItem> list) {
        Collections.sort(list,new Comparator<BookItem>() {

            @Override
            public int compare(BookItem item1, BookItem item2) {
                return compareBySize(item1,item2);
            }

            public int compareBySize(BookItem item1, BookItem item2) {
                // Returns -1 when item1 is larger, 0 when equal and 1 otherwise, so larger files
                // come first; sizes 10, 30, 20 sort to 30, 20, 10.
                return item1.getFileSize()-item2.getFileSize()>0?-1:(item1.getFileSize()==item2.getFileSize()?0:1);
            }
        });
    }

    /**
     * moves the first element in front of the first element that is not smaller than it
     */
    private ArrayList<BookItem> reposition(ArrayList<BookItem> bookItemList) {
        if (bookItemList.size() == 0) {
            return bookItemList;
        }
        BookItem first = bookItemList.get(0);
        bookItemList.remove(0);
        // A comparison of 1 or 2 means the current key is equal to or greater than the removed
        // item's key, so the item is reinserted just before it; if none qualifies it goes to the
        // end.
        for (int i = 0; i < bookItemList.size(); i++) {
            int comparison = compareKeys(bookItemList.get(i).pinyin
                    .toCharArray(), first.pinyin.toCharArray());
            if (comparison >= 1) {
                bookItemList.add(i, first);
                return bookItemList;
            }
        }
        bookItemList.add(first);
        return bookItemList;
    }

    /**
     * insert element in order
     */
    private void insertSorted(ArrayList<BookItem> bookItemList,
            BookItem insertItem) {
        // The first item goes in without a comparison, so its pinyin may still be null;
        // findInsertIndex fills it in on the next insert. Names must be non-empty, since
        // substring(0, 1) throws on an empty name.
        if (bookItemList.size() == 0) {
            bookItemList.add(insertItem);
            return;
        }
        if (insertItem.pinyin == null) {
            insertItem.pinyin = PinyinHelper.getInstance().getInitial(
                    insertItem.getName().substring(0, 1));
        }
        bookItemList.add(findInsertIndex(bookItemList, insertItem.pinyin),
                insertItem);
    }

    /**
     * two points method to find the right index in bookList
     */
    private int findInsertIndex(ArrayList<BookItem> bookItemList,
            String insertKey) {
        int head = 0, tail = bookItemList.size(), position = ((head + tail) / 2);
        if (bookItemList.get(0).pinyin == null) {
            bookItemList.get(0).pinyin = PinyinHelper.getInstance().getInitial(
                    bookItemList.get(0).getName().substring(0, 1));
        }
        // special case with size 1
        if (tail == 1) {
            // With one element, the new item goes after it when that key is smaller or equal
            // (return 1) and before it when greater (return 0).
            int comparison = compareKeys(bookItemList.get(0).pinyin
                    .toCharArray(), insertKey.toCharArray());
            if (comparison == 0) {
                return 1;
            } else if (comparison == 2) {
                return 0;
            } else if (comparison == 1) {
                return 1;
            }

        }
        // special case with size 2
        if (tail == 2) {
            // insert at location 0?
            int comparison = compareKeys(bookItemList.get(0).pinyin.toCharArray(),
                    insertKey.toCharArray());
            // With two elements, a first key greater than the insert key puts the item at 0;
            // otherwise the second key decides: smaller gives 2, greater or equal gives 1.
            if (comparison == 2) {
                return 0;
            } else {
                // insert at location 1?
                if (bookItemList.get(1).pinyin == null) {
                    bookItemList.get(1).pinyin = PinyinHelper.getInstance().getInitial(
                            bookItemList.get(1).getName().substring(0, 1));
                }
                comparison = compareKeys(
                        bookItemList.get(1).pinyin
                                .toCharArray(), insertKey.toCharArray());
                if (comparison == 0) {
                    return 2;
                } else if (comparison == 2) {
                    return 1;
                } else if (comparison == 1) {
                    return 1;
                }
            }
        }

        // A smaller middle key moves head up, a greater one moves tail down, and an equal one
        // inserts right after it. With keys a, c, e and insert key d: position 1 (c smaller) sets
        // head 1, position 2 (e greater) sets tail 2, position 1 then equals head, so 2 is
        // returned, giving a, c, d, e.
        while (true) {
            if (position == head || position == tail) {
                // Before returning, the shared PinyinHelper dictionary is closed and cleared, so
                // the next Chinese lookup opens a new one.
                if (PinyinHelper.dictionary != null) {
                    PinyinHelper.dictionary.close();
                    PinyinHelper.dictionary = null;
                }
                return position + 1;
            }
            if (bookItemList.get(position).pinyin == null) {
                bookItemList.get(position).pinyin = PinyinHelper.getInstance().getInitial(
                        bookItemList.get(position).getName().substring(0, 1));
            }
            int comparison = compareKeys(
                    bookItemList.get(position).pinyin
                            .toCharArray(), insertKey.toCharArray());
            if (comparison == 0) {
                head = position;
                position = (head + tail) / 2;
            } else if (comparison == 2) {
                tail = position;
                position = (head + tail) / 2;
            } else if (comparison == 1) {
                return position + 1;
            }
        }
    }

    /**
     * Compares up to the first six characters by character code; an upper
     * case first letter is compared as lower case.
     * 
     * @return 0: keyOne【keyTwo , 1: keyOne == keyTwo , 2: keyOne】 keyTwo
     */
    private int compareKeys(char[] keyOne, char[] keyTwo) {
        // toCharArray hands over copies, so lowercasing the first character below leaves the
        // stored pinyin strings unchanged.
        int comparison;
        int tempchar = 1;
        boolean equal = false;
        //normalized by + 32
        keyOne[0] = (keyOne[0] > 64 && keyOne[0] < 91) ? (char) (keyOne[0] + 32)
                : keyOne[0];
        keyTwo[0] = (keyTwo[0] > 64 && keyTwo[0] < 91) ? (char) (keyTwo[0] + 32)
                : keyTwo[0];
        // At most six characters are compared. For example "Abc" against "abd": A becomes a, a and
        // b match, then c is below d, so 0 is returned; keys equal in their first six characters
        // return 1.
        for (int i = 0; i < 6; i++) {
            // A key that runs out first counts as smaller; both running out together counts as
            // equal.
            if (i == keyOne.length && i == keyTwo.length) {
                equal = true;
                break;
            } else if (i == keyOne.length) {
                tempchar = 0;
                break;
            } else if (i == keyTwo.length) {
                tempchar = 2;
                break;
            } else if (keyOne[i] > keyTwo[i]) {
                tempchar = 2;
                break;
            } else if (keyOne[i] < keyTwo[i]) {
                tempchar = 0;
                break;
            }
        }
        if (equal || tempchar == 1) {
            // zhe shi dengyu de qing kuang
            comparison = 1;
        } else if (tempchar == 2) {
            // zhe shi da yu de qing kuang
            comparison = 2;
        } else {
            // zhe shi xiao yu de qing kuang
            comparison = 0;
        }
        return comparison;
    }
}
