// Small replacement for the unserved Earl feed library: a parsed RSS or Atom feed.
package com.einmalfel.earl;

import java.util.List;

public class Feed {
    private final List<Item> items;

    Feed(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }
}
