/*
 * Client-side editor for one shop. It works on one S2CShopsPacket.ShopData snapshot and changes
 * the shop only by sending C2S save and delete packets. A click in the tab list picks the selected
 * tab, and a click in the item list copies that item into the edit boxes through loadItem. The
 * save buttons send those fields, the chosen flag and the chosen kit ids to the server. The
 * server's answer comes in through the public refresh method, which stores the new snapshot,
 * selects a just-created item and drops any selection that no longer exists. render, mouseClicked
 * and mouseScrolled each rebuild the same row geometry from lx, ty and colW, so a layout change
 * must be made in all three, and in init for the widgets.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.ClientFlagState;
import com.example.examplemod.client.ClientKitState;
import com.example.examplemod.network.c2s.C2SDeleteShopItem;
import com.example.examplemod.network.c2s.C2SDeleteShopTab;
import com.example.examplemod.network.c2s.C2SSaveShopItem;
import com.example.examplemod.network.c2s.C2SSaveShopTab;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CKitGroupsPacket;
import com.example.examplemod.network.s2c.S2CShopsPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Редактор одного магазина — 3 колонки.
 *
 *  Col1: вкладки + кнопки (+ / Удалить вкладку)
 *  Col2: товары + кнопки (+ / Удалить)
 *  Col3: поля редактора + флаг (1 выбор) + классы (множественный выбор) + Из руки + Сохранить
 *
 * Флаг — одиночный выбор (null = нет флага).
 * Классы — multi-select список.
 */
public class ShopEditorScreen extends Screen {

        // ── Макет ──────────────────────────────────────────────────────────────────
        private static final int W = 480;
        /**
         * Size of the panel in pixels. init centres a W by H box, so a scaled window of 854 by 480
         * puts the panel corner at lx = 187, ty = 90.
         */
        private static final int H = 300;
        /**
         * Height of the title strip. A separator is drawn right below it, and every column's
         * content starts at ty + TITLE_H or a pixel or two lower.
         */
        private static final int TITLE_H = 18;
        /**
         * Row pitch shared by the tab, item, flag and kit lists. Row fills are ROW_H - 1 tall,
         * which leaves a one-pixel gap, and the click handlers divide a pixel offset by ROW_H to
         * get a row index.
         */
        private static final int ROW_H   = 20;

        // ── Цвета ──────────────────────────────────────────────────────────────────
        private static final int C_BG          = 0xFF1A1A1A;
        private static final int C_BORDER      = 0xFFFFFFFF;
        /**
         * Fill for the selected tab or item row. Flag and kit rows use C_KIT_SEL instead.
         */
        private static final int C_SEL         = 0xFF223344;
        private static final int C_KIT_SEL     = 0xFF1A3A1A;  // выбранный флаг / класс
        /**
         * Used only for a row that is not selected. A row that is neither selected nor hovered
         * gets a fully transparent fill.
         */
        private static final int C_HOVER       = 0xFF2A2A2A;
        private static final int C_LINE        = 0xFF444444;
        private static final int C_ORANGE      = 0xFFFF8800;
        private static final int C_WHITE       = 0xFFFFFFFF;
        private static final int C_GRAY        = 0xFF888888;

        // ── Данные ─────────────────────────────────────────────────────────────────
        private S2CShopsPacket.ShopData shopData;
        /**
         * Stays fixed for the life of the screen, and every packet sent from here addresses it.
         * shopData itself is replaced by each refresh.
         */
        private final UUID shopId;
        /**
         * Null means no tab is chosen. The item column then shows only a hint, the editor labels
         * and lists are not drawn, and both save methods and deleteItem return early.
         */
        private UUID selectedTabId  = null;
        /**
         * The item the editor is bound to. When it is null, the next save sends an empty item id
         * and sets selectNewItem.
         */
        private UUID selectedItemId = null;
        /** Сохранён новый товар: после ответа сервера выбрать его (он последний во вкладке). */
        private boolean selectNewItem = false;

        /** Множество выбранных классов, [] = все */
        private final Set<UUID> selectedKitIds = new HashSet<>();

        /** Выбранный требуемый флаг (nullable). */
        private UUID selectedRequiredFlagId = null;

        // ── Скролл ─────────────────────────────────────────────────────────────────
        private int tabScroll   = 0;
        /**
         * Index of the first visible row of each list. mouseScrolled only keeps these values
         * non-negative; render clamps each one to its list length and writes the clamped value
         * back.
         */
        private int itemScroll  = 0;
        private int flagScroll  = 0;  // флаги
        private int kitScroll   = 0;  // классы

        /**
         * Screen shown again by the back button.
         */
        private final Screen parent;

        // координаты (вычисляются в init)
        private int lx, ty, colW, col1X, col2X, col3X;

        // виджеты
        private EditBox tabNameBox;
        /**
         * Created in init, filled by loadItem and clearEditor, and read by the two save methods.
         */
        private EditBox itemNameBox;
        private EditBox priceBox;
        private EditBox descBox;
        private EditBox quantityBox;

        /**
         * Keeps the first snapshot and copies its id into shopId, which refresh never changes. The
         * screen title is taken from this first snapshot only.
         */
        public ShopEditorScreen(S2CShopsPacket.ShopData shopData, Screen parent) {
                super(Component.literal(shopData.name()));
                this.shopData = shopData;
                this.shopId   = shopData.id();
                this.parent   = parent;
        }

        // ── init ──────────────────────────────────────────────────────────────────

        @Override
        protected void init() {
                // Centres the panel. A width of 854 and a height of 480 give lx = 187 and ty = 90.
                lx    = (width  - W) / 2;
                ty    = (height - H) / 2;
                // The columns are 158 wide: col1X = lx + 2, col2X = lx + 161 and col3X = lx + 320,
                // so the third column ends at lx + 478, two pixels inside the border. render draws
                // one-pixel dividers at col1X + colW and col2X + colW, in the gaps between
                // columns.
                colW  = 158;
                col1X = lx + 2;
                col2X = lx + 2 + colW + 1;
                col3X = lx + 2 + colW * 2 + 2;

                // Back switches straight to the parent screen. The cross at the right end of the
                // title strip goes through onClose instead.
                addRenderableWidget(Button.builder(Component.literal("← Назад"),
                                btn -> minecraft.setScreen(parent))
                                .bounds(col1X, ty + 2, 60, 14).build());

                addRenderableWidget(Button.builder(Component.literal("✕"),
                                btn -> onClose())
                                .bounds(lx + W - 20, ty + 2, 18, 14).build());

                // ── Col1: вкладки ──
                int col1CtrlY = ty + TITLE_H + 1;
                // The tab name input sits just below the title line. Its width of colW - 22 leaves
                // room for the 18-pixel add button at col1X + colW - 20.
                tabNameBox = new EditBox(font, col1X, col1CtrlY, colW - 22, 16, Component.empty());
                tabNameBox.setMaxLength(32);
                tabNameBox.setHint(Component.literal("Новая вкладка..."));
                addRenderableWidget(tabNameBox);
                addRenderableWidget(Button.builder(Component.literal("+"),
                                btn -> addTab())
                                .bounds(col1X + colW - 20, col1CtrlY, 18, 16).build());
                // The bottom buttons of every column share the row at ty + H - 22. That is just
                // below the separator render draws at ty + H - 24, where every list stops.
                int col1BotY = ty + H - 22;
                addRenderableWidget(Button.builder(Component.literal("Удалить вкладку"),
                                btn -> deleteTab())
                                .bounds(col1X, col1BotY, colW - 2, 18).build());

                // ── Col2: товары ──
                int col2BotY = ty + H - 22;
                // The two item buttons split colW - 2 = 156 pixels into widths of 77 and 78 with a
                // two-pixel gap.
                addRenderableWidget(Button.builder(Component.literal("+ Товар"),
                                btn -> newItem())
                                .bounds(col2X, col2BotY, (colW - 2) / 2 - 1, 18).build());
                addRenderableWidget(Button.builder(Component.literal("Удалить"),
                                btn -> deleteItem())
                                .bounds(col2X + (colW - 2) / 2 + 1, col2BotY, (colW - 2) / 2, 18).build());

                // ── Col3: редактор товара ──
                int ey = ty + TITLE_H + 2;

                // Название
                itemNameBox = new EditBox(font, col3X, ey + 10, colW - 2, 16, Component.empty());
                itemNameBox.setMaxLength(64);
                itemNameBox.setHint(Component.literal("Название..."));
                addRenderableWidget(itemNameBox);
                // Each field takes 30 pixels: a label row at ey, drawn by render, and a 16-pixel
                // box at ey + 10. Starting from ty + 20, the four boxes land at ty + 30, 60, 90
                // and 120.
                ey += 30;

                // Цена
                priceBox = new EditBox(font, col3X, ey + 10, 60, 16, Component.empty());
                // A ten-digit entry such as 9999999999 overflows int, so parseIntSafe turns it
                // into the default 0.
                priceBox.setMaxLength(10);
                priceBox.setHint(Component.literal("0"));
                addRenderableWidget(priceBox);
                ey += 30;

                // Описание
                descBox = new EditBox(font, col3X, ey + 10, colW - 2, 16, Component.empty());
                descBox.setMaxLength(128);
                descBox.setHint(Component.literal("Описание..."));
                addRenderableWidget(descBox);
                ey += 30;

                // Количество
                quantityBox = new EditBox(font, col3X, ey + 10, 40, 16, Component.empty());
                // With at most five characters, a quantity that parses lies between -9999 and
                // 99999.
                quantityBox.setMaxLength(5);
                quantityBox.setHint(Component.literal("1"));
                addRenderableWidget(quantityBox);
                // After this step ey is ty + 140, where the hand button goes. render and
                // mouseClicked skip this 30 plus the button's 16 as a single step of 46.
                ey += 30; // отступ после qty-поля

                // Кнопка "Из руки" (между полями и флагом)
                addRenderableWidget(Button.builder(Component.literal("Из руки"),
                                btn -> saveFromHand())
                                .bounds(col3X, ey, colW - 2, 16).build());

                // Кнопка "Сохранить" — пинним к нижнему краю col3
                addRenderableWidget(Button.builder(Component.literal("Сохранить"),
                                btn -> saveItem())
                                .bounds(col3X, ty + H - 22, colW - 2, 18).build());
        }

        // ── Действия ───────────────────────────────────────────────────────────────

        private void addTab() {
                // Sends only the trimmed name and no tab id. A blank or whitespace-only name sends
                // nothing.
                String name = tabNameBox.getValue().trim();
                if (name.isEmpty()) return;
                PacketDistributor.sendToServer(
                                new C2SSaveShopTab(shopId, Optional.empty(), name));
                // The box is emptied at once, before the server answers. The new tab shows up only
                // when refresh brings a snapshot that contains it.
                tabNameBox.setValue("");
        }

        private void deleteTab() {
                if (selectedTabId == null) return;
                PacketDistributor.sendToServer(new C2SDeleteShopTab(shopId, selectedTabId));
                // The selection is dropped locally without waiting for the server, so the item
                // column falls back to its hint. The editor fields are left as they are.
                selectedTabId   = null;
                selectedItemId  = null;
        }

        private void newItem() {
                // Unbinds the editor from any item, so the next save carries an empty item id and
                // sets selectNewItem.
                clearEditor();
        }

        private void deleteItem() {
                // Both ids are required because the delete packet names the tab as well as the
                // item.
                if (selectedTabId == null || selectedItemId == null) return;
                PacketDistributor.sendToServer(new C2SDeleteShopItem(shopId, selectedTabId, selectedItemId));
                selectedItemId = null;
                // Resets the fields, the flag and the kit set to the defaults for a new item.
                clearEditor();
        }

        /** Сохранение с предметом из руки игрока — плюс текущие значения полей. */
        private void saveFromHand() {
                // Same guard and packet as saveItem. The only difference is the true value passed
                // for the flag the inline comment names actualizeFromPlayerHand.
                if (selectedTabId == null) return;
                // A price or quantity that does not parse becomes 0 or 1, the same values
                // clearEditor puts in the boxes.
                int price    = parseIntSafe(priceBox.getValue(),    0);
                int quantity = parseIntSafe(quantityBox.getValue(), 1);
                // Records whether this save has no item id, so that refresh can move the selection
                // to the tab's last item.
                selectNewItem = selectedItemId == null;

                // The kit set is copied into a new list, so the packet does not share the set that
                // later clicks keep changing. A null flag becomes Optional.empty().
                PacketDistributor.sendToServer(new C2SSaveShopItem(
                                shopId, selectedTabId,
                                Optional.ofNullable(selectedItemId),
                                new C2SSaveShopItem.ItemFields(
                                                itemNameBox.getValue().trim(),
                                                price,
                                                descBox.getValue().trim(),
                                                quantity,
                                                Optional.ofNullable(selectedRequiredFlagId)
                                ),
                                true,   // actualizeFromPlayerHand
                                new ArrayList<>(selectedKitIds)
                ));
        }

        /** Обычное сохранение — используем поля. */
        private void saveItem() {
                // Without a selected tab the save has no target, and nothing is sent.
                if (selectedTabId == null) return;

                int price    = parseIntSafe(priceBox.getValue(),    0);
                int quantity = parseIntSafe(quantityBox.getValue(), 1);
                // For example, after newItem the item id is null, so selectNewItem becomes true
                // and the next refresh selects the tab's last item.
                selectNewItem = selectedItemId == null;

                // All text fields are trimmed first, so a name made only of spaces goes out as an
                // empty string. The flag commented actualizeFromPlayerHand is false here, where
                // saveFromHand sends true.
                PacketDistributor.sendToServer(new C2SSaveShopItem(
                                shopId, selectedTabId,
                                Optional.ofNullable(selectedItemId),
                                new C2SSaveShopItem.ItemFields(
                                                itemNameBox.getValue().trim(),
                                                price,
                                                descBox.getValue().trim(),
                                                quantity,
                                                Optional.ofNullable(selectedRequiredFlagId)
                                ),
                                false,  // actualizeFromPlayerHand
                                new ArrayList<>(selectedKitIds)
                ));
        }

        /**
         * Trims and parses, and returns def for any text Integer.parseInt rejects. "" and "abc"
         * give def, " 42 " gives 42, "-5" gives -5, and "3000000000" overflows int and also gives
         * def.
         */
        private static int parseIntSafe(String s, int def) {
                try { return Integer.parseInt(s.trim()); }
                catch (NumberFormatException e) { return def; }
        }

        // ── Вызывается извне ───────────────────────────────────────────────────────

        /** Заполняет редактор данными выбранного товара. */
        public void loadItem(S2CShopsPacket.ShopItemData item) {
                // Overwrites all four boxes without any check for unsaved edits.
                itemNameBox.setValue(item.name());
                priceBox.setValue(String.valueOf(item.price()));
                descBox.setValue(item.description());
                quantityBox.setValue(String.valueOf(item.quantity()));
                selectedKitIds.clear();
                // The kit set is replaced, not merged. Ids here that are absent from the client
                // kit groups stay in the set and go out on the next save, even though no row shows
                // them.
                selectedKitIds.addAll(item.allowedKitIds());
                // An empty flag becomes null, which render shows as the ticked none row.
                selectedRequiredFlagId = item.requiredFlagId().orElse(null);
                // Binding the id makes later saves update this item. The selected tab is not
                // touched, and mouseClicked passes only items of the selected tab, so the id pairs
                // with selectedTabId when saved.
                selectedItemId = item.id();
        }

        /** Очищает редактор для новой записи. */
        public void clearEditor() {
                // Puts 0 and 1 in the price and quantity boxes instead of leaving them empty,
                // matching the parse defaults. It clears the name, description, flag, kits and
                // item binding but keeps selectedTabId.
                itemNameBox.setValue("");
                priceBox.setValue("0");
                descBox.setValue("");
                quantityBox.setValue("1");
                selectedKitIds.clear();
                selectedRequiredFlagId = null;
                selectedItemId = null;
        }

        /** Возвращает ID текущего магазина. */
        public UUID getShopId() { return shopId; }

        /**
         * Обновляет данные магазина из пакета от сервера.
         *
         * Инвалидация состояния: если ранее выбранная вкладка или предмет
         * удалены из нового снапшота, мы сбрасываем выбор, чтобы редактор
         * не держал ссылку на несуществующий элемент.
         */
        public void refresh(S2CShopsPacket.ShopData updated) {
                // The snapshot is stored first because getSelectedTab reads shopData, so every
                // lookup below sees the updated tabs.
                this.shopData = updated;
                S2CShopsPacket.ShopTabData selTab = getSelectedTab();
                // Worked case: after a new item is saved into a tab that now holds three items,
                // the id of items[2] becomes selected. The boxes are not reloaded, so they keep
                // the text that was just saved.
                if (selectNewItem && selTab != null && selTab.items() != null && !selTab.items().isEmpty())
                        selectedItemId = selTab.items().get(selTab.items().size() - 1).id();
                // Cleared on every refresh, so only the first snapshot after a save can move the
                // selection.
                selectNewItem = false;

                // Инвалидация: проверяем, что selectedTabId и selectedItemId
                // всё ещё существуют в обновлённых данных.
                boolean tabExists = updated.tabs() != null
                                && updated.tabs().stream()
                                        .anyMatch(t -> t.id().equals(selectedTabId));
                // When selectedTabId is null the match compares against null and fails, so this
                // branch also runs when no tab was chosen. A null tab list also counts as the tab
                // being gone.
                if (!tabExists) {
                        selectedTabId  = null;
                        selectedItemId = null;
                        return;  // tab gone — item gone with it
                }

                // Tab exists — check item
                if (selectedItemId != null) {
                        // Looked up again in the new data. A null item list counts as the item
                        // being gone.
                        S2CShopsPacket.ShopTabData tab = getSelectedTab();
                        boolean itemExists = tab != null
                                        && tab.items() != null
                                        && tab.items().stream()
                                                .anyMatch(it -> it.id().equals(selectedItemId));
                        if (!itemExists) {
                                selectedItemId = null;
                        }
                }
        }

        // ── Хелперы ────────────────────────────────────────────────────────────────

        private S2CShopsPacket.ShopTabData getSelectedTab() {
                // Linear search of the current snapshot. It returns null when nothing is selected,
                // the tab list is null or the id is no longer present, and every caller treats
                // null as no tab.
                if (selectedTabId == null || shopData.tabs() == null) return null;
                return shopData.tabs().stream()
                                .filter(t -> t.id().equals(selectedTabId))
                                .findFirst().orElse(null);
        }

        // ── Отрисовка ──────────────────────────────────────────────────────────────

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
                // Фон
                g.fill(lx, ty, lx + W, ty + H, C_BG);
                // The panel is filled by hand because renderBackground is empty. Widgets are drawn
                // last by super.render, so they sit on top of everything painted here.
                g.renderOutline(lx, ty, W, H, C_BORDER);
                g.fill(lx, ty + TITLE_H, lx + W, ty + TITLE_H + 1, C_LINE);
                // The name is read from the current snapshot each frame, not from the title set in
                // the constructor.
                g.drawCenteredString(font, "§e" + shopData.name(), lx + W / 2, ty + 5, C_WHITE);

                // Разделители
                g.fill(col1X + colW, ty + TITLE_H, col1X + colW + 1, ty + H - 1, C_LINE);
                g.fill(col2X + colW, ty + TITLE_H, col2X + colW + 1, ty + H - 1, C_LINE);
                // Horizontal line above the bottom button row. Every list ends at this y, ty + H -
                // 24.
                g.fill(lx, ty + H - 24, lx + W, ty + H - 24 + 1, C_LINE);

                // ── Col1: вкладки ──────────────────────────────────────────────────
                int col1ListTop = ty + TITLE_H + 1 + 20; // после строки ввода
                // The tab list starts under the input row at ty + 39 and ends at ty + 276. That
                // span is 237 pixels, so 11 full rows fit.
                int col1ListBot = ty + H - 24;
                int col1ListH   = col1ListBot - col1ListTop;
                int visibleTabs = col1ListH / ROW_H;

                List<S2CShopsPacket.ShopTabData> tabs =
                                shopData.tabs() != null ? shopData.tabs() : List.of();
                // Clamps the stored offset into the range 0 to size - visible. With 15 tabs and 11
                // visible rows, an offset of 9 is cut to 4; with no more tabs than rows it is
                // always 0.
                int tabStart = Math.max(0, Math.min(tabScroll,
                                Math.max(0, tabs.size() - visibleTabs)));
                // mouseClicked clamps the same way but does not store the result. Writing it back
                // here keeps both methods on the same start row.
                tabScroll = tabStart; // прокрутка не уходит за конец списка

                if (tabs.isEmpty()) {
                        g.drawString(font, "§8Нет вкладок",
                                        col1X + 3, col1ListTop + 4, C_GRAY, false);
                }
                // Draws at most visibleTabs entries from tabStart. Row i sits at col1ListTop + (i
                // - tabStart) * ROW_H, the reverse of the index math in mouseClicked.
                for (int i = tabStart; i < Math.min(tabStart + visibleTabs, tabs.size()); i++) {
                        S2CShopsPacket.ShopTabData tab = tabs.get(i);
                        int ry   = col1ListTop + (i - tabStart) * ROW_H;
                        boolean sel   = tab.id().equals(selectedTabId);
                        boolean hover = mx >= col1X && mx < col1X + colW && my >= ry && my < ry + ROW_H;
                        g.fill(col1X, ry, col1X + colW - 1, ry + ROW_H - 1,
                                        sel ? C_SEL : hover ? C_HOVER : 0x00000000);
                        g.drawString(font, tab.name(), col1X + 3, ry + 5,
                                        sel ? C_WHITE : C_GRAY, false);
                }

                // ── Col2: товары ──────────────────────────────────────────────────
                int col2ListTop = ty + TITLE_H + 2;
                // The item column has no input row, so its area starts at ty + 20. The header
                // takes 12 pixels and rows start at ty + 32. Its 256 pixels give 12 visible rows,
                // the same count mouseClicked gets from 244 pixels measured from ty + 32.
                int col2ListBot = ty + H - 24;
                int col2ListH   = col2ListBot - col2ListTop;
                int visibleItems = col2ListH / ROW_H;

                S2CShopsPacket.ShopTabData selTab = getSelectedTab();
                // Without a valid selected tab only the hint is drawn, and mouseClicked skips this
                // column too.
                if (selTab == null) {
                        g.drawString(font, "§7← Выбери вкладку",
                                        col2X + 3, col2ListTop + 4, C_GRAY, false);
                } else {
                        g.drawString(font, "§bТовары", col2X + 3, col2ListTop, C_ORANGE, false);
                        List<S2CShopsPacket.ShopItemData> items =
                                        selTab.items() != null ? selTab.items() : List.of();
                        int itemStart = Math.max(0, Math.min(itemScroll,
                                        Math.max(0, items.size() - visibleItems)));
                        itemScroll = itemStart; // прокрутка не уходит за конец списка

                        // Список товаров — под заголовком
                        int itemListTop = col2ListTop + 12;
                        if (items.isEmpty()) {
                                g.drawString(font, "§8Нет товаров",
                                                col2X + 3, itemListTop + 4, C_GRAY, false);
                        }
                        for (int i = itemStart; i < Math.min(itemStart + visibleItems, items.size()); i++) {
                                S2CShopsPacket.ShopItemData item = items.get(i);
                                int ry   = itemListTop + (i - itemStart) * ROW_H;
                                boolean sel   = item.id().equals(selectedItemId);
                                boolean hover = mx >= col2X && mx < col2X + colW && my >= ry && my < ry + ROW_H;
                                g.fill(col2X, ry, col2X + colW - 1, ry + ROW_H - 1,
                                                sel ? C_SEL : hover ? C_HOVER : 0x00000000);
                                // Section-sign formatting codes colour the name, the dash and the
                                // price separately, and a ruble sign follows the price.
                                String label = "§e" + item.name() + " §8- §a" + item.price() + "₽";
                                g.drawString(font, label, col2X + 3, ry + 5, C_WHITE, false);
                        }
                }

                // ── Col3: редактор ────────────────────────────────────────────────
                // Строим ey в том же порядке, что и init()
                if (selectedTabId != null) {
                        // Labels follow the same 30-pixel steps as the boxes in init: ty + 20, 50,
                        // 80 and 110, each 10 pixels above its box.
                        int ey = ty + TITLE_H + 2;

                        g.drawString(font, "Название:", col3X, ey, C_GRAY, false);
                        ey += 30;
                        g.drawString(font, "Цена:", col3X, ey, C_GRAY, false);
                        ey += 30;
                        g.drawString(font, "Описание:", col3X, ey, C_GRAY, false);
                        ey += 30;
                        g.drawString(font, "Кол-во:", col3X, ey, C_GRAY, false);
                        // After the quantity label, ey reaches ty + 156, the bottom of the hand
                        // button placed at ty + 140.
                        ey += 46; // 30 на поле + 16 кнопка "Из руки"

                        // ── Флаг (1 выбор) ────────────────────────────────────
                        g.fill(col3X, ey, col3X + colW - 2, ey + 1, C_LINE);
                        // The flag heading sits at ty + 160 and its list starts at ty + 172.
                        // mouseClicked and mouseScrolled hard-code the same sums.
                        ey += 4;
                        g.drawString(font, "Требует флаг (необяз.):", col3X, ey, C_GRAY, false);
                        ey += 12;

                        int flagListTop = ey;
                        int flagVisibleRows = 3; // cap: список флагов не занимает всю колонку
                        // The list is 60 pixels tall and ends at ty + 232, the boundary
                        // mouseScrolled uses to choose between flags and kits.
                        int flagListH = flagVisibleRows * ROW_H;
                        int flagListBot = flagListTop + flagListH;

                        // Flags come from client-side state, not from the shop snapshot, and are
                        // read again every frame. With 5 flags the start is clamped to at most 3,
                        // so the last page shows flags 3 and 4 under the none row.
                        List<S2CFlagStatesPacket.FlagState> allFlags = ClientFlagState.getFlags();
                        // Первая строка занята «— нет —», под флаги остаётся flagVisibleRows - 1
                        int flagStart = Math.max(0, Math.min(flagScroll,
                                        Math.max(0, allFlags.size() - (flagVisibleRows - 1))));
                        flagScroll = flagStart; // прокрутка не уходит за конец списка

                        // Строка "— нет —" (null)
                        boolean noneHov = mx >= col3X && mx < col3X + colW
                                        && my >= flagListTop && my < flagListTop + ROW_H;
                        // The none row is always first and never scrolls. It shows a tick whenever
                        // no flag id is held.
                        boolean noneSelected = selectedRequiredFlagId == null;
                        g.fill(col3X, flagListTop, col3X + colW - 2, flagListTop + ROW_H - 1,
                                        noneSelected ? C_KIT_SEL : noneHov ? C_HOVER : 0x00000000);
                        g.drawString(font, (noneSelected ? "§a✔ " : "") + "§8— нет —",
                                        col3X + 3, flagListTop + 5, C_WHITE, false);

                        // Only two flag rows follow the none row, each shifted down by one ROW_H.
                        // That shift is why mouseClicked subtracts one from the row index.
                        for (int i = flagStart; i < Math.min(flagStart + flagVisibleRows - 1, allFlags.size()); i++) {
                                S2CFlagStatesPacket.FlagState fs = allFlags.get(i);
                                int ry = flagListTop + ROW_H + (i - flagStart) * ROW_H;
                                // A held flag id that is missing from the client list ticks no row
                                // at all, not even the none row.
                                boolean flagSel   = fs.flagId().equals(selectedRequiredFlagId);
                                boolean hov = mx >= col3X && mx < col3X + colW
                                                && my >= ry && my < ry + ROW_H;
                                g.fill(col3X, ry, col3X + colW - 2, ry + ROW_H - 1,
                                                flagSel ? C_KIT_SEL : hov ? C_HOVER : 0x00000000);
                                g.drawString(font,
                                                (flagSel ? "§a✔ " : "") + "§f" + fs.name(),
                                                col3X + 3, ry + 5, C_WHITE, false);
                        }

                        // ── Классы (multi-select) ──────────────────────────────
                        ey = flagListBot + 4;
                        // The kit heading sits four pixels below the flag list at ty + 236, with
                        // its divider at ty + 234. Kit rows start at ty + 248.
                        g.fill(col3X, ey - 2, col3X + colW - 2, ey - 1, C_LINE);
                        g.drawString(font, "Классы (пусто=все):", col3X, ey, C_GRAY, false);
                        ey += 12;

                        int kitListTop = ey;
                        // Резервируем немного места внизу для кнопки "Сохранить"
                        int kitListBot = ty + H - 24;
                        int kitListH   = kitListBot - kitListTop;
                        // Only 28 pixels remain down to ty + 276, so visibleKits is 1. The kit
                        // list shows one row at a time, paged by kitScroll.
                        int visibleKits = kitListH / ROW_H;

                        // Kits of every group are flattened into one list in group order. The list
                        // is rebuilt each frame and again in mouseClicked, so click indices match
                        // the drawn rows as long as the client kit state does not change between
                        // the two.
                        List<S2CKitGroupsPacket.GroupData> groups = ClientKitState.getGroups();
                        List<KitEntry> kitEntries = new ArrayList<>();
                        for (S2CKitGroupsPacket.GroupData grp : groups) {
                                for (S2CKitGroupsPacket.KitData kit : grp.kits()) {
                                        kitEntries.add(new KitEntry(grp.name(), kit.name(), kit.id()));
                                }
                        }
                        // With 1 visible row and 6 kits, the start is clamped to a value from 0 to
                        // 5.
                        int kitStart = Math.max(0, Math.min(kitScroll,
                                        Math.max(0, kitEntries.size() - visibleKits)));
                        kitScroll = kitStart; // прокрутка не уходит за конец списка

                        for (int i = kitStart; i < Math.min(kitStart + visibleKits, kitEntries.size()); i++) {
                                KitEntry entry = kitEntries.get(i);
                                int ry = kitListTop + (i - kitStart) * ROW_H;
                                boolean kitSel = selectedKitIds.contains(entry.kitId);
                                boolean hov    = mx >= col3X && mx < col3X + colW
                                                && my >= ry && my < ry + ROW_H;
                                g.fill(col3X, ry, col3X + colW - 2, ry + ROW_H - 1,
                                                kitSel ? C_KIT_SEL : hov ? C_HOVER : 0x00000000);
                                // Метка: "ГруппаНазвание / КласНазвание"
                                String label = (kitSel ? "§a✔ " : "")
                                                + "§7" + entry.groupName + " §8/ §f" + entry.kitName;
                                g.drawString(font, label, col3X + 3, ry + 5, C_WHITE, false);
                        }
                }

                super.render(g, mx, my, pt);
        }

        /**
         * Checks the tab list, then the item list, then the flag and kit lists, each with render's
         * geometry. The first hit consumes the click; any other click falls through to
         * super.mouseClicked, so the edit boxes and buttons still work. btn is never checked, so
         * every mouse button acts the same.
         */
        @Override
        public boolean mouseClicked(double mx, double my, int btn) {
                // ── Кликнулся список вкладок ──
                int col1ListTop = ty + TITLE_H + 1 + 20;
                int col1ListBot = ty + H - 24;
                int col1ListH   = col1ListBot - col1ListTop;
                int visibleTabs = col1ListH / ROW_H;
                List<S2CShopsPacket.ShopTabData> tabs =
                                shopData.tabs() != null ? shopData.tabs() : List.of();
                // Computed like render but not written back. Since render has already stored the
                // clamped offset, both agree on which tab is under the cursor.
                int tabStart = Math.max(0, Math.min(tabScroll,
                                Math.max(0, tabs.size() - visibleTabs)));

                if (mx >= col1X && mx < col1X + colW && my >= col1ListTop && my < col1ListBot) {
                        // For example, with ty = 90 a click at my = 175 lands 46 pixels into the
                        // list. That is row 2, which with tabStart 4 selects tabs[6]. A click
                        // below the last tab falls through.
                        int idx = ((int) my - col1ListTop) / ROW_H + tabStart;
                        if (idx >= 0 && idx < tabs.size()) {
                                UUID newTabId = tabs.get(idx).id();
                                // Clicking the tab that is already selected leaves the editor
                                // alone. Switching tabs clears it, so no item of the old tab stays
                                // bound.
                                if (!newTabId.equals(selectedTabId)) {
                                        selectedTabId  = newTabId;
                                        selectedItemId = null;
                                        clearEditor();
                                }
                                return true;
                        }
                }

                S2CShopsPacket.ShopTabData selTab = getSelectedTab();
                if (selTab != null) {
                        // ── Кликнулся список товаров ──
                        int col2ListTop = ty + TITLE_H + 2 + 12;
                        int col2ListBot = ty + H - 24;
                        int col2ListH = col2ListBot - col2ListTop;
                        int visibleItems = col2ListH / ROW_H;
                        List<S2CShopsPacket.ShopItemData> items =
                                        selTab.items() != null ? selTab.items() : List.of();
                        int itemStart = Math.max(0, Math.min(itemScroll,
                                        Math.max(0, items.size() - visibleItems)));
                        if (mx >= col2X && mx < col2X + colW && my >= col2ListTop && my < col2ListBot) {
                                int idx = ((int) my - col2ListTop) / ROW_H + itemStart;
                                if (idx >= 0 && idx < items.size()) {
                                        // Loading replaces anything typed into the editor.
                                        loadItem(items.get(idx));
                                        return true;
                                }
                        }
                }

                // The flag and kit lists take clicks only while a tab is selected, the same
                // condition under which render draws them.
                if (selectedTabId != null) {
                        // Повторяем расчёт ey для col3, чтобы знать верха списков
                        int ey = ty + TITLE_H + 2;
                        ey += 30; // Название + EditBox
                        ey += 30; // Цена
                        ey += 30; // Описание
                        ey += 46; // Кол-во + кнопка "Из руки"
                        ey += 4;  // разделитель
                        ey += 12; // label "Требует флаг"

                        // ── Флаг (1 выбор) ──
                        int flagListTop = ey;
                        int flagVisibleRows = 3;
                        int flagListH = flagVisibleRows * ROW_H;
                        int flagListBot = flagListTop + flagListH;

                        List<S2CFlagStatesPacket.FlagState> allFlags = ClientFlagState.getFlags();
                        int flagStart = Math.max(0, Math.min(flagScroll,
                                        Math.max(0, allFlags.size() - (flagVisibleRows - 1))));

                        if (mx >= col3X && mx < col3X + colW && my >= flagListTop && my < flagListBot) {
                                // Row 0 is the none row; rows 1 and 2 map to flagStart and
                                // flagStart + 1. With flagStart 3, a click 25 pixels into the list
                                // picks flags[3].
                                int rowIdx = ((int) my - flagListTop) / ROW_H;
                                if (rowIdx == 0) {
                                        // «— нет —» — сбросить флаг
                                        selectedRequiredFlagId = null;
                                } else {
                                        int flagIdx = flagStart + rowIdx - 1;
                                        if (flagIdx >= 0 && flagIdx < allFlags.size()) {
                                                UUID fid = allFlags.get(flagIdx).flagId();
                                                // Toggle: повторный клик снимает выбор
                                                selectedRequiredFlagId = fid.equals(selectedRequiredFlagId)
                                                                ? null : fid;
                                        }
                                }
                                // The click is consumed anywhere in the flag area, even on an
                                // empty row.
                                return true;
                        }

                        // ── Классы (multi-select) ──
                        ey = flagListBot + 4 + 12; // разделитель + label
                        // Same as render's kit list top: ty + 248 when the flag list ends at ty +
                        // 232.
                        int kitListTop  = ey;
                        int kitListBot  = ty + H - 24;
                        int kitListH    = kitListBot - kitListTop;
                        int visibleKits = kitListH / ROW_H;

                        List<S2CKitGroupsPacket.GroupData> groups = ClientKitState.getGroups();
                        List<KitEntry> kitEntries = new ArrayList<>();
                        for (S2CKitGroupsPacket.GroupData grp : groups) {
                                for (S2CKitGroupsPacket.KitData kit : grp.kits()) {
                                        kitEntries.add(new KitEntry(grp.name(), kit.name(), kit.id()));
                                }
                        }
                        int kitStart = Math.max(0, Math.min(kitScroll,
                                        Math.max(0, kitEntries.size() - visibleKits)));

                        if (mx >= col3X && mx < col3X + colW && my >= kitListTop && my < kitListBot) {
                                int idx = ((int) my - kitListTop) / ROW_H + kitStart;
                                if (idx >= 0 && idx < kitEntries.size()) {
                                        UUID kitId = kitEntries.get(idx).kitId;
                                        // Toggles membership, so a second click on the same kit
                                        // removes it. An empty set is what the heading labels as
                                        // all classes.
                                        if (selectedKitIds.contains(kitId)) selectedKitIds.remove(kitId);
                                        else                                  selectedKitIds.add(kitId);
                                        return true;
                                }
                        }
                }

                return super.mouseClicked(mx, my, btn);
        }

        /**
         * Chooses a list only by the cursor's column and moves its offset one row per wheel step,
         * against the sign of dy, so scrolling up lowers the offset. Offsets are floored at 0 here
         * and capped to the list length by the next render.
         */
        @Override
        public boolean mouseScrolled(double mx, double my, double dx, double dy) {
                int delta = -(int) Math.signum(dy);
                if (mx >= col1X && mx < col1X + colW) { tabScroll  = Math.max(0, tabScroll  + delta); return true; }
                if (mx >= col2X && mx < col2X + colW) { itemScroll = Math.max(0, itemScroll + delta); return true; }
                if (mx >= col3X && mx < col3X + colW) {
                        // Выбираем, какой список скроллить по Y-позиции
                        int flagZoneBot = ty + TITLE_H + 2 + 30*3 + 46 + 4 + 12 + 3 * ROW_H;
                        if (my < flagZoneBot) {
                                flagScroll = Math.max(0, flagScroll + delta);
                        } else {
                                kitScroll  = Math.max(0, kitScroll  + delta);
                        }
                        return true;
                }
                return super.mouseScrolled(mx, my, dx, dy);
        }

        /**
         * Returning false keeps a singleplayer game running while the editor is open.
         */
        @Override
        public boolean isPauseScreen() { return false; }

        /**
         * Left empty so that no default backdrop is drawn; render paints the panel itself.
         */
        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float d) {}

        // ── Вспомогательная запись ─────────────────────────────────────────────────

        private static class KitEntry {
                /**
                 * One flattened kit row: group and kit names for the label, and the id that goes
                 * into selectedKitIds.
                 */
                final String groupName;
                final String kitName;
                final UUID   kitId;
                KitEntry(String groupName, String kitName, UUID kitId) {
                        this.groupName = groupName;
                        this.kitName   = kitName;
                        this.kitId     = kitId;
                }
        }
}
