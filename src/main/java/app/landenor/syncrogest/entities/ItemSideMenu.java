/*
 * Mutable holder for one side-menu entry: a fragment path string, an int icon and a selection flag
 * that callers change through setSelected.
 */
package app.landenor.syncrogest.entities;

public class ItemSideMenu {
        String fragmentPath;
        int icon;
        /**
         * Stays false unless the three-argument constructor or setSelected changes it.
         */
        boolean selected = false;

        public ItemSideMenu(String fragmentPath, int icon) {
            this.fragmentPath = fragmentPath;
            this.icon = icon;
        }

        public ItemSideMenu(String fragmentPath, int icon, boolean selected) {
            this.fragmentPath = fragmentPath;
            this.icon = icon;
            this.selected = selected;
        }

        public String getFragmentPath() {
            return fragmentPath;
        }

        public int getIcon() {
            return icon;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setFragmentPath(String fragmentPath) {
            this.fragmentPath = fragmentPath;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
}
