/*
 * Describes how the rows of a list are grouped and styled. params holds the rows in order, and any
 * entry whose paramId is "SEPARATOR" splits them into groups. getBackground finds where a row sits
 * in its group through isTop and isBottom, which inspect the neighbouring entries via isSeparator,
 * and then picks one of eight strings from the nested Backgrounds holder. getItemViewType maps
 * each row to an ItemType value. The params list is kept by reference and read on every call.
 */
package app.list;

import com.sdk.common.entities.Option;

import java.util.List;

public class ListItemInfo {
    /**
     * Row kinds. getValue gives the int that getItemViewType returns: 0 for a normal row and 1 for
     * a separator.
     */
    public enum ItemType {
        ITEM(0),
        SEPARATOR(1),

        ;

        private final int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "ListAdapter.ItemInfo.ItemType." + name() + "(value=" + this.getValue() + ")";
        }
    }

    /**
     * Eight background strings, a normal one and a selected one for each place a row can hold in
     * its group: alone, first, inner or last. Any of them may be null.
     */
    public static class Backgrounds {
        private String single;
        private String selectedSingle;
        private String top;
        private String selectedTop;
        private String middle;
        private String selectedMiddle;
        private String bottom;
        private String selectedBottom;

        public Backgrounds(final String backgroundSingle, final String backgroundSelectedSingle,
                           final String backgroundTop, final String backgroundSelectedTop,
                           final String backgroundMiddle, final String backgroundSelectedMiddle,
                           final String backgroundBottom, final String backgroundSelectedBottom) {
            this.single = backgroundSingle;
            this.selectedSingle = backgroundSelectedSingle;
            this.top = backgroundTop;
            this.selectedTop = backgroundSelectedTop;
            this.middle = backgroundMiddle;
            this.selectedMiddle = backgroundSelectedMiddle;
            this.bottom = backgroundBottom;
            this.selectedBottom = backgroundSelectedBottom;
        }

        public String getSingle() {
            return single;
        }

        public String getSelectedSingle() {
            return selectedSingle;
        }

        public String getTop() {
            return top;
        }

        public String getSelectedTop() {
            return selectedTop;
        }

        public String getMiddle() {
            return middle;
        }

        public String getSelectedMiddle() {
            return selectedMiddle;
        }

        public String getBottom() {
            return bottom;
        }

        public String getSelectedBottom() {
            return selectedBottom;
        }

        @Override
        public String toString() {
            return "ListAdapter.ItemInfo.Backgrounds(" +
                    "backgroundSingle=" + this.getSingle() +
                    ", backgroundSelectedSingle=" + this.getSelectedSingle() +
                    ", backgroundTop=" + this.getTop() +
                    ", backgroundSelectedTop=" + this.getSelectedTop() +
                    ", backgroundMiddle=" + this.getMiddle() +
                    ", backgroundSelectedMiddle=" + this.getSelectedMiddle() +
                    ", backgroundBottom=" + this.getBottom() +
                    ", backgroundSelectedBottom=" + this.getSelectedBottom() +
                    ")";
        }
    }

    /**
     * Rows in display order. An entry whose paramId equals "SEPARATOR" ends one group and starts
     * the next.
     */
    private List<Option.Params> params;
    private String cellLayout;
    private Backgrounds backgrounds;

    /**
     * True only for a non-separator row that is at index 0 or directly after a separator.
     * Separators and indexes outside params give false.
     */
    private boolean isTop(int position) {
        boolean result = false;

        if (position >= 0 && position < params.size()) {
            if (isSeparator(position)) {
                result = false;
            } else {
                if (position == 0) {
                    result = true;
                } else {
                    result = isSeparator(position - 1) ? true : false;
                }
            }
        }

        return result;
    }

    /**
     * Mirror of isTop: true only for a non-separator row that is last in params or directly before
     * a separator.
     */
    private boolean isBottom(int position) {
        boolean result = false;

        if (position >= 0 && position < params.size()) {
            if (isSeparator(position)) {
                result = false;
            } else {
                if (position == params.size() - 1) {
                    result = true;
                } else {
                    result = isSeparator(position + 1) ? true : false;
                }
            }
        }

        return result;
    }

    /**
     * The bounds check lets isTop and isBottom pass position - 1 or position + 1 at the ends.
     * Calling equals on the constant makes a null paramId count as a normal row.
     */
    private boolean isSeparator(int position) {
        boolean result = false;

        if (position >= 0 && position < params.size()) {
            if ("SEPARATOR".equals(params.get(position).getParamId())) result = true;
        }

        return result;
    }

    public ListItemInfo(final List<Option.Params> params, final String cellLayout,
                        final Backgrounds backgrounds) {
        this.params = params;
        this.cellLayout = cellLayout;
        this.backgrounds = backgrounds;
    }

    /**
     * A row that is both first and last in its group gets the single background. For params [A, B,
     * SEPARATOR, C]: position 0 is top only, so it gets top. Position 1 is bottom only, so it gets
     * bottom. Position 3 follows the separator and is last, so it gets single. Position 2 is a
     * separator, is neither, and falls to middle, as does any out-of-range index.
     */
    public String getBackground(int position, boolean selected) {
        String result = null;
        final boolean top = isTop(position);
        final boolean bottom = isBottom(position);

        if (top && bottom) {
            result = selected ? backgrounds.getSelectedSingle() : backgrounds.getSingle();
        } else {
            if (top) {
                result = selected ? backgrounds.getSelectedTop() : backgrounds.getTop();
            } else {
                if (bottom) {
                    result = selected ? backgrounds.getSelectedBottom() : backgrounds.getBottom();
                } else {
                    result = selected ? backgrounds.getSelectedMiddle() : backgrounds.getMiddle();
                }
            }
        }

        return result;
    }

    /**
     * Reads the Backgrounds fields directly. It is true only when all eight strings are non-null,
     * which means getBackground then returns a non-null string for every position.
     */
    public boolean hasAllBackgrounds() {
        boolean result = false;

        if (backgrounds.single != null && backgrounds.selectedSingle != null && backgrounds.top != null
                && backgrounds.selectedTop != null && backgrounds.middle != null && backgrounds.selectedMiddle != null
                && backgrounds.bottom != null && backgrounds.selectedBottom != null)
            result = true;

        return result;
    }

    /**
     * Returns 0 (ITEM) when params is null. Otherwise position must index params and that entry's
     * paramId must be non-null, because equals is called on it.
     */
    public int getItemViewType(int position) {
        int result = 0;

        if (params != null) {
            if (params.get(position).getParamId().equals("SEPARATOR"))
                result = ItemType.SEPARATOR.getValue();
            else
                result = ItemType.ITEM.getValue();
        }

        return result;
    }

    public List<Option.Params> getParams() {
        return params;
    }

    public String getCellLayout() {
        return cellLayout;
    }

    public Backgrounds getBackgrounds() {
        return backgrounds;
    }

    @Override
    public String toString() {
        return "ListAdapter.ItemInfo(" +
                "params=" + this.getParams() +
                ", cellLayout=" + this.getCellLayout() +
                ", backgrounds=" + this.getBackgrounds() +
                ")";
    }
}
