package com.drasatro.moji.view.sentence;
class ScratchDump {
    static void dump(android.view.View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("V " + ind + v.getClass().getSimpleName() + " " + id + t + (v.getVisibility() == 0 ? "" : " hidden") + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
}
