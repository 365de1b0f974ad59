/**
 * Text drawn from String tables. Row 1: credits page; row 3: help page; row 4: item names
 * [0..14] and their descriptions [15..29] (GameCanvas2.paint rewrites [7], [14] and [22]).
 * Placeholder lines: the text comes with the menu data.
 */
public class GameTextTable {
    public static String[][] dialogueLines = {
        {},
        { "制作人员" },
        {},
        { "游戏帮助" },
        { "武器一", "武器二", "武器三", "武器四", "武器五", "武器六", "武器七", "斧子",
          "道具一", "道具二", "道具三", "道具四", "道具五", "道具六", "手枪子弹",
          "一件武器", "一件武器", "一件武器", "一件武器", "一件武器", "一件武器", "一件武器",
          "埋在干涸血液堆中的斧子",
          "一件道具", "一件道具", "一件道具", "一件道具", "一件道具", "一件道具", "手枪用的子弹" }
    };
}
