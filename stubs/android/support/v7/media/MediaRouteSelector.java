/*
 * Keeps a selector's control categories, deduplicated by the Builder and read-only once built;
 * unlike the support library, a null category is accepted.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouteSelector (mediarouter-v7): the control categories
 * a route must support to be of interest.
 */
public final class MediaRouteSelector {
    public static final MediaRouteSelector EMPTY =
            new MediaRouteSelector(Collections.<String>emptyList());

    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = Collections.unmodifiableList(controlCategories);
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public static final class Builder {
        private final List<String> controlCategories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (!controlCategories.contains(category)) controlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(controlCategories));
        }
    }
}
