/*
 * Shows the cycle sequences held in ClientCycleState in a left list, the cells of the selected
 * cycle in a right list, and a cell editor that takes over the right half of that area. Every
 * change (create, delete, start, stop, add, move, save) is sent to the server as a C2S packet and
 * is never applied locally. The lists are redrawn from ClientCycleState on each frame. The layout
 * is computed in render and computed again in mouseClicked and handleCellEditorClick, so any
 * change to positions or sizes has to be made in both places. Key and character input go to the
 * name field, the command buffer or a coordinate field, depending on the focus flags.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.ClientCycleState;
import com.example.examplemod.client.ClientSchematicsState;
import com.example.examplemod.cycle.CycleCellType;
import com.example.examplemod.matchmaking.MatchDefinition;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchPoint;
import com.example.examplemod.matchmaking.PointManager;
import com.example.examplemod.matchmaking.PointType;
import com.example.examplemod.network.c2s.C2SDeleteCycle;
import com.example.examplemod.network.c2s.C2SDeleteCycleCell;
import com.example.examplemod.network.c2s.C2SMoveCycleCell;
import com.example.examplemod.network.c2s.C2SRequestSchematics;
import com.example.examplemod.network.c2s.C2SSaveCycle;
import com.example.examplemod.network.c2s.C2SSaveCycleCell;
import com.example.examplemod.network.c2s.C2SStartCycle;
import com.example.examplemod.network.c2s.C2SStopCycle;
import com.example.examplemod.network.s2c.S2CCycleMenuPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Редактор цикловых последовательностей.
 *
 * Левая панель = список циклов.
 * Правая панель = ячейки выбранного цикла.
 */
public class CycleEditorScreen extends Screen {

    /**
     * Background fills: BG is used for the cycle and cell panels, BG_EDIT for the cell editor
     * panel.
     */
    private static final int BG      = 0xE0101018;
    private static final int BG_EDIT = 0xE0181828;
    /**
     * Row pitch in pixels, used both for drawing rows and for click hit tests, so the two stay
     * aligned. For example, listH 234 gives 234 / 14 = 16 visible rows.
     */
    private static final int ROW_H   = 14;
    private static final int PAD     = 6;

    /**
     * Layout values derived from width and height in init. They stay zero until init has run, and
     * render and the click handlers read all of them.
     */
    private int leftW, rightX, listTop, listH;

    // Выбранный цикл / ячейка
    private UUID selectedCycleId = null;
    /**
     * Cleared whenever the cycle selection changes and whenever a cell is added or deleted,
     * because the id would no longer match a shown row.
     */
    private UUID selectedCellId  = null;
    /**
     * Raw offsets that mouseScrolled may push out of range. They are only clamped in render, so a
     * click between a scroll and the next frame can use an unclamped value.
     */
    private int  cycleScroll     = 0;
    private int  cellScroll      = 0;

    // Состояние редактора ячейки
    private boolean editingCell = false;
    /**
     * The cell opened by startEditCell. saveCell sends its id so that the server updates that
     * cell.
     */
    private S2CCycleMenuPacket.CellData editCell = null;
    /**
     * Compared with CycleCellType ordinals. It chooses which sub-form is drawn and which part of
     * the form takes clicks and keys.
     */
    private int editTypeOrdinal   = 0;
    private String editCommand    = "";
    private UUID editPointId      = null;
    private UUID editMatchId      = null;
    private int editGotoStep      = 0;
    /**
     * A negative value is shown as ∞. The minus button can go 2 → 1 → 0 → -1, and plus from -1
     * jumps straight to 1.
     */
    private int editGotoMax       = 1;
    private String editSchematicName = "";
    /**
     * Kept as text so that partial input such as "-" or "" can exist while typing. saveCell parses
     * it, with defaults of 0 for X and Z and 64 for Y.
     */
    private String editPasteX     = "0";
    private String editPasteY     = "64";
    private String editPasteZ     = "0";
    private int    schematicFieldFocus = 0; // 0=none, 1=x, 2=y, 3=z
    /**
     * The minus button keeps this at 1 or more, while plus has no upper bound.
     */
    private int editWaitSeconds   = 5;
    /**
     * Separate scroll offsets for the schematic, lobby point and match lists of the editor. Like
     * the other offsets, each is clamped only when drawn.
     */
    private int  schematicScroll = 0;
    private int  pointScroll     = 0;
    private int  matchScroll     = 0;

    /**
     * Text for a new cycle's name. charTyped caps it at 64 characters, and nameFocused decides
     * whether keys reach it.
     */
    private String newCycleName = "";
    private boolean nameFocused = false;

    public CycleEditorScreen() {
        super(Component.literal("Редактор циклов"));
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    protected void init() {
        // Layout is recomputed on every init, including after a resize. For example, width 480 and
        // height 270 give leftW 160, rightX 166 and listH 234.
        super.init();
        leftW  = width / 3;
        rightX = leftW + PAD;
        listTop = 30;
        listH   = height - listTop - PAD;
        // Запрашиваем актуальный список схем у сервера
        PacketDistributor.sendToServer(new C2SRequestSchematics());
    }

    // ── Рендер ───────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Draws the base screen first, then the header bar and its bottom divider.
        super.render(g, mx, my, pt);
        g.fill(0, 0, width, listTop - PAD, 0xFF000020);
        g.fill(0, listTop - PAD - 1, width, listTop - PAD, 0xAAFFFFFF);
        g.drawString(font, "✦ Редактор циклов", PAD, 8, 0xFFDD44, true);

        // Активный цикл
        if (ClientCycleState.isRunning()) {
            // Steps are shown 1-based, so current step 0 of 5 reads "[1/5]". The waiting suffix is
            // appended only while the cycle is waiting for an admin.
            String status = "▶ " + ClientCycleState.getCycleName()
                + "  [" + (ClientCycleState.getCurrentStep()+1) + "/" + ClientCycleState.getTotalSteps() + "]"
                + (ClientCycleState.isWaitingAdmin() ? "  ожидание" : "");
            g.drawString(font, status, width - font.width(status) - PAD, 8, 0xAAFFAA, true);
        }

        // The left panel background starts below the header and runs to the bottom edge, with a
        // one-pixel divider at leftW.
        g.fill(0, listTop - PAD, leftW, height, BG);
        g.fill(leftW, listTop - PAD, leftW + 1, height, 0xAAFFFFFF);

        // Список циклов
        List<S2CCycleMenuPacket.CycleData> cycles = ClientCycleState.getCycles();
        int visRows = listH / ROW_H;
        // Clamps the offset to 0 through size - visRows. For example, 20 cycles with 16 visible
        // rows allow offsets 0 to 4, and fewer cycles than rows force 0.
        cycleScroll = Math.max(0, Math.min(cycleScroll, Math.max(0, cycles.size() - visRows)));

        // Stops at whichever comes first, the visible row count or the end of the list.
        for (int i = 0; i < visRows && i + cycleScroll < cycles.size(); i++) {
            S2CCycleMenuPacket.CycleData cd = cycles.get(i + cycleScroll);
            int rowY = listTop + i * ROW_H;
            boolean sel = cd.id().equals(selectedCycleId);
            if (sel) g.fill(0, rowY - 1, leftW - 1, rowY + ROW_H - 2, 0x88335599);
            g.drawString(font, cd.name(), PAD, rowY, sel ? 0xFFFF55 : 0xFFFFFF, true);
            // The cell count is right-aligned by measuring the same string it draws.
            g.drawString(font, cd.cells().size() + " ячеек",
                leftW - font.width(cd.cells().size() + " ячеек") - PAD, rowY, 0xBBBBBB, true);
        }

        // Кнопки левой панели
        int btnY = height - 20;
        // Button rectangles here must match the inBtn tests in mouseClicked exactly: x 6, 70 and
        // 134, y height-20, size 60×14.
        drawButton(g, mx, my, PAD,     btnY, 60, 14, "Создать", 0x446644);
        drawButton(g, mx, my, 70,      btnY, 60, 14, "Удалить", 0x664444);
        // Start and Stop share the slot at x 134. Stop wins while any cycle is running; otherwise
        // Start appears only once a cycle is selected.
        if (ClientCycleState.isRunning()) {
            drawButton(g, mx, my, 134, btnY, 60, 14, "Стоп", 0x884444);
        } else if (selectedCycleId != null) {
            drawButton(g, mx, my, 134, btnY, 60, 14, "Старт", 0x446644);
        }

        // Поле имени нового цикла
        int inputY = btnY - 16;
        g.fill(PAD, inputY - 1, leftW - PAD, inputY + 11, 0xFF222233);
        g.fill(PAD, inputY - 1, leftW - PAD, inputY, 0x88FFFFFF);
        // The placeholder appears only when the field is empty and unfocused. While focused, a
        // trailing underscore acts as the cursor.
        String display = newCycleName.isEmpty() && !nameFocused ? "Название нового цикла..." : newCycleName + (nameFocused ? "_" : "");
        g.drawString(font, display, PAD + 2, inputY + 1, newCycleName.isEmpty() && !nameFocused ? 0x888888 : 0xFFFFFF, true);

        // Правая панель — ячейки выбранного цикла
        if (selectedCycleId != null) {
            // The selected cycle is found again by id on each frame. If it no longer exists in
            // ClientCycleState, the cell panel is simply not drawn.
            S2CCycleMenuPacket.CycleData cycle = cycles.stream()
                .filter(c -> c.id().equals(selectedCycleId)).findFirst().orElse(null);
            if (cycle != null) renderCellPanel(g, mx, my, cycle);
        }

        // Панель редактора ячейки (поверх правой)
        if (editingCell) renderCellEditor(g, mx, my);
    }

    private void renderCellPanel(GuiGraphics g, int mx, int my, S2CCycleMenuPacket.CycleData cycle) {
        int panelX = rightX;
        // While the editor is open the cell panel shrinks to half the right area, so that
        // renderCellEditor can use the other half.
        int panelW = editingCell ? (width - rightX) / 2 : (width - rightX - PAD);
        g.fill(panelX, listTop - PAD, panelX + panelW, height, BG);
        g.fill(panelX, listTop - PAD, panelX + panelW, listTop - 1, 0xFF000030);
        g.fill(panelX, listTop - 2, panelX + panelW, listTop - 1, 0xAAFFFFFF);
        g.drawString(font, "Ячейки: " + cycle.name(), panelX + PAD, listTop - PAD + 2, 0xFFFF88, true);

        List<S2CCycleMenuPacket.CellData> cells = cycle.cells();
        int visRows = listH / ROW_H;
        // Same clamp as the cycle list, applied to the selected cycle's cells.
        cellScroll = Math.max(0, Math.min(cellScroll, Math.max(0, cells.size() - visRows)));

        for (int i = 0; i < visRows && i + cellScroll < cells.size(); i++) {
            S2CCycleMenuPacket.CellData cd = cells.get(i + cellScroll);
            int rowY = listTop + i * ROW_H;
            boolean sel = cd.id().equals(selectedCellId);
            if (sel) g.fill(panelX, rowY - 1, panelX + panelW - 1, rowY + ROW_H - 2, 0x88335588);

            // The number shown is the 1-based position in the whole list, not in the visible
            // window, so scrolled rows keep their step numbers.
            int num = i + cellScroll + 1;
            String typeLabel = cellTypeName(cd.typeOrdinal());
            String summary = cellSummary(cd);
            g.drawString(font, num + ". " + typeLabel + " — " + summary, panelX + PAD, rowY,
                sel ? 0xFFFF55 : 0xEEEEEE, true);
        }

        // Кнопки действий с ячейками
        int btnY = height - 20;
        int bx = panelX + PAD;
        // Button x offsets advance by 50, 44, 28 and 28. mouseClicked repeats the same increments
        // to hit-test them.
        drawButton(g, mx, my, bx, btnY, 46, 14, "Добав.", 0x446644); bx += 50;
        drawButton(g, mx, my, bx, btnY, 40, 14, "Удал.", 0x664444);  bx += 44;
        drawButton(g, mx, my, bx, btnY, 24, 14, "▲", 0x334455);      bx += 28;
        drawButton(g, mx, my, bx, btnY, 24, 14, "▼", 0x334455);      bx += 28;
        // The edit button is drawn only when a cell is selected and its 46 pixels still fit inside
        // the narrowed panel.
        if (selectedCellId != null && bx + 46 <= panelX + panelW - PAD) {
            drawButton(g, mx, my, bx, btnY, 46, 14, "Правка", 0x445566);
        }
    }

    private void renderCellEditor(GuiGraphics g, int mx, int my) {
        // Starts at the same x as the half boundary that mouseClicked and mouseScrolled use to
        // route input to the editor.
        int panelX = rightX + (width - rightX) / 2;
        int panelW = width - panelX - PAD;
        g.fill(panelX, listTop - PAD, panelX + panelW, height, BG_EDIT);
        g.fill(panelX, listTop - PAD, panelX + 1, height, 0x88FFFFFF);
        g.drawString(font, "✦ Ячейка", panelX + PAD, listTop - PAD + 2, 0x44DDFF, true);

        int y = listTop + 4;

        // Выбор типа
        g.drawString(font, "Тип:", panelX + PAD, y, 0xCCCCCC, true); y += 10;
        CycleCellType[] types = CycleCellType.values();
        for (int i = 0; i < types.length; i++) {
            boolean sel = (i == editTypeOrdinal);
            // Type buttons form a two-column grid: column i % 2, row i / 2. Their index is the
            // ordinal stored in editTypeOrdinal.
            int bx = panelX + PAD + (i % 2) * (panelW / 2 - PAD);
            int by = y + (i / 2) * ROW_H;
            drawButton(g, mx, my, bx, by, panelW / 2 - PAD - 2, 12,
                cellTypeName(i), sel ? 0x335533 : 0x222222);
        }
        // Advances past the grid rows and rounds an odd count up. For example, 8 types give 4
        // rows, so y moves by 4 * 14 + 6 = 62.
        y += (types.length + 1) / 2 * ROW_H + 6;

        // Зависит от типа
        if (editTypeOrdinal == CycleCellType.TELEPORT.ordinal()) {
            g.drawString(font, "Точка (Лобби):", panelX + PAD, y, 0xCCCCCC, true); y += 10;
            // Only LOBBY points are listed. handleCellEditorClick applies the same filter so that
            // the row indices match.
            ArrayList<MatchPoint> points = new ArrayList<>(PointManager.get().getAllPoints().stream()
                .filter(p -> p.getType() == PointType.LOBBY).toList());
            // Each row is 12 pixels high, and 30 pixels are left for the save row. A tall form on
            // a short screen can make vis zero or negative, and then no rows are drawn.
            int vis = (height - y - 30) / 12;
            pointScroll = Math.max(0, Math.min(pointScroll, Math.max(0, points.size() - vis)));
            if (points.isEmpty()) {
                // This placeholder moves y down a row, but handleCellEditorClick does not track it
                // because no list rows follow it.
                g.drawString(font, "§7(нет лобби-точек)", panelX + PAD, y, 0x888888, true); y += 12;
            }
            for (int i = 0; i < vis && i + pointScroll < points.size(); i++) {
                MatchPoint pt = points.get(i + pointScroll);
                boolean sel = pt.getId().equals(editPointId);
                if (sel) g.fill(panelX + PAD - 1, y - 1, panelX + panelW - PAD, y + 11, 0x44FFFFFF);
                g.drawString(font, pt.getName(), panelX + PAD, y, sel ? 0xFFFF55 : 0xDDDDDD, true);
                y += 12;
            }
        } else if (editTypeOrdinal == CycleCellType.LAUNCH_MATCH.ordinal()) {
            g.drawString(font, "Матч:", panelX + PAD, y, 0xCCCCCC, true); y += 10;
            ArrayList<MatchDefinition> matches = new ArrayList<>(MatchDefinitionManager.get().getAll());
            int vis = (height - y - 30) / 12;
            matchScroll = Math.max(0, Math.min(matchScroll, Math.max(0, matches.size() - vis)));
            for (int i = 0; i < vis && i + matchScroll < matches.size(); i++) {
                MatchDefinition md = matches.get(i + matchScroll);
                boolean sel = md.getId().equals(editMatchId);
                if (sel) g.fill(panelX + PAD - 1, y - 1, panelX + panelW - PAD, y + 11, 0x44FFFFFF);
                g.drawString(font, md.getName(), panelX + PAD, y, sel ? 0xFFFF55 : 0xDDDDDD, true);
                y += 12;
            }
        } else if (editTypeOrdinal == CycleCellType.RUN_COMMAND.ordinal()) {
            g.drawString(font, "Команда:", panelX + PAD, y, 0xCCCCCC, true); y += 10;
            g.fill(panelX + PAD, y - 1, panelX + panelW - PAD, y + 11, 0x88111111);
            // The underscore is always shown, because keys are routed to the command whenever this
            // type is selected.
            g.drawString(font, editCommand + "_", panelX + PAD + 2, y + 1, 0xFFFFFF, true);
            y += ROW_H;
        } else if (editTypeOrdinal == CycleCellType.RESTORE_SCHEMATIC.ordinal()) {
            // Схема — список + клавиатурный ввод координат
            g.drawString(font, "Схема:", panelX + PAD, y, 0xCCCCCC, true); y += 10;
            List<String> schemNames = ClientSchematicsState.getNames();
            // Reserves 60 pixels for the coordinate rows below, and always shows at least one row.
            int visSchems = Math.max(1, (height - y - 60) / 12);
            schematicScroll = Math.max(0, Math.min(schematicScroll, Math.max(0, schemNames.size() - visSchems)));
            if (schemNames.isEmpty()) {
                g.drawString(font, "§7(нет схем в worldedit/schematics/)", panelX + PAD, y, 0x666666, true); y += 12;
            } else {
                for (int i = 0; i < visSchems && i + schematicScroll < schemNames.size(); i++) {
                    String sn = schemNames.get(i + schematicScroll);
                    boolean sel = sn.equals(editSchematicName);
                    if (sel) g.fill(panelX + PAD - 1, y - 1, panelX + panelW - PAD, y + 11, 0x44FFFFFF);
                    g.drawString(font, sn, panelX + PAD, y, sel ? 0xFFFF55 : 0xDDDDDD, true);
                    y += 12;
                }
            }
            // Показать выбранную схему
            if (!editSchematicName.isEmpty()) {
                // The selection line is drawn only when a name is set.
                g.drawString(font, "§aВыбрано: §f" + editSchematicName, panelX + PAD, y, 0xFFFFFF, true);
            }
            // The advance happens even when nothing is selected, and the click handler also counts
            // this row unconditionally.
            y += 12;
            // Координаты — с фокусом и курсором
            g.drawString(font, "Координаты вставки:", panelX + PAD, y, 0xCCCCCC, true); y += 10;
            String[] labels = {"X:", "Y:", "Z:"};
            // Index fi pairs label, value and focus number fi + 1. These must stay in the same X,
            // Y, Z order used by keyPressed and charTyped.
            String[] vals   = {editPasteX, editPasteY, editPasteZ};
            int[]    focuses = {1, 2, 3};
            for (int fi = 0; fi < 3; fi++) {
                boolean ff = (schematicFieldFocus == focuses[fi]);
                g.drawString(font, labels[fi], panelX + PAD, y + 1, 0xAAAAAA, true);
                // The input box spans x +12 to +60 from the panel padding, the same rectangle the
                // click handler tests for focus.
                g.fill(panelX + PAD + 12, y - 1, panelX + PAD + 60, y + 11,
                    ff ? 0x88223322 : 0x88111111);
                g.drawString(font, vals[fi] + (ff ? "_" : ""), panelX + PAD + 14, y + 1, 0xFFFFFF, true);
                y += ROW_H;
            }
            g.drawString(font, "§7F3 → XYZ — координаты точки вставки", panelX + PAD, y, 0x666666, true);
        } else if (editTypeOrdinal == CycleCellType.GOTO_STEP.ordinal()) {
            // The step index is stored 0-based and shown 1-based.
            g.drawString(font, "Шаг: " + (editGotoStep + 1), panelX + PAD, y, 0xCCCCCC, true);
            drawButton(g, mx, my, panelX + PAD + 60, y - 1, 16, 12, "-", 0x443333);
            drawButton(g, mx, my, panelX + PAD + 80, y - 1, 16, 12, "+", 0x334433);
            y += ROW_H;
            // Shows ∞ for any negative count, matching cellSummary.
            String maxLabel = editGotoMax < 0 ? "∞" : String.valueOf(editGotoMax);
            g.drawString(font, "Кол-во: " + maxLabel, panelX + PAD, y, 0xCCCCCC, true);
            drawButton(g, mx, my, panelX + PAD + 70, y - 1, 16, 12, "-", 0x443333);
            drawButton(g, mx, my, panelX + PAD + 90, y - 1, 16, 12, "+", 0x334433);
            g.drawString(font, "(-1=∞)", panelX + PAD, y + 12, 0x888888, true);
            y += ROW_H * 2;
        } else if (editTypeOrdinal == CycleCellType.WAIT_SECONDS.ordinal()) {
            g.drawString(font, "Секунды: " + editWaitSeconds, panelX + PAD, y, 0xCCCCCC, true);
            drawButton(g, mx, my, panelX + PAD + 80,  y - 1, 16, 12, "-", 0x443333);
            drawButton(g, mx, my, panelX + PAD + 100, y - 1, 16, 12, "+", 0x334433);
        }

        int saveBtnY = height - 20;
        // Save and cancel sit at fixed x offsets 0 and +54 on the bottom row, mirrored in
        // handleCellEditorClick.
        drawButton(g, mx, my, panelX + PAD, saveBtnY, 50, 14, "Сохранить", 0x335533);
        drawButton(g, mx, my, panelX + PAD + 54, saveBtnY, 40, 14, "Отмена", 0x553333);
    }

    // ── Ввод ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Coordinates are truncated to ints so that they compare with the integer layout values.
        int mi = (int) mx, miy = (int) my;
        List<S2CCycleMenuPacket.CycleData> cycles = ClientCycleState.getCycles();

        // Левая панель
        if (mi < leftW) {
            // Поле имени нового цикла
            int inputY = height - 36;
            // height - 36 equals btnY - 16, the inputY used in render. Only the y range is tested,
            // since x is already inside the left panel.
            if (miy >= inputY - 1 && miy < inputY + 11) { nameFocused = true; return true; }
            // Any other click in the left panel removes focus from the name field.
            nameFocused = false;

            int btnY = height - 20;
            // A blank or whitespace-only name sends nothing, but the click is still consumed. An
            // empty Optional id asks for a new cycle.
            if (inBtn(mi, miy, PAD, btnY, 60, 14)) {
                String name = newCycleName.trim();
                if (!name.isEmpty()) {
                    PacketDistributor.sendToServer(
                        new C2SSaveCycle(Optional.empty(), name, 0));
                    newCycleName = "";
                }
                return true;
            }
            // Clears the local selection and closes the editor right away; the list itself changes
            // only when ClientCycleState is updated.
            if (inBtn(mi, miy, 70, btnY, 60, 14) && selectedCycleId != null) {
                PacketDistributor.sendToServer(
                    new C2SDeleteCycle(selectedCycleId));
                selectedCycleId = null; selectedCellId = null; editingCell = false;
                return true;
            }
            // Tests the same shared slot as render, so only the button currently shown can be hit.
            if (ClientCycleState.isRunning()) {
                if (inBtn(mi, miy, 134, btnY, 60, 14)) {
                    PacketDistributor.sendToServer(new C2SStopCycle());
                    return true;
                }
            } else if (selectedCycleId != null) {
                if (inBtn(mi, miy, 134, btnY, 60, 14)) {
                    PacketDistributor.sendToServer(
                        new C2SStartCycle(selectedCycleId));
                    return true;
                }
            }

            // Клик по списку циклов
            int visRows = listH / ROW_H;
            // Only y is tested for a row hit. Selecting a cycle drops the cell selection and
            // closes the editor.
            for (int i = 0; i < visRows && i + cycleScroll < cycles.size(); i++) {
                int rowY = listTop + i * ROW_H;
                if (miy >= rowY && miy < rowY + ROW_H) {
                    selectedCycleId = cycles.get(i + cycleScroll).id();
                    selectedCellId  = null;
                    editingCell     = false;
                    return true;
                }
            }
            return super.mouseClicked(mx, my, btn);
        }

        // Правая часть: если открыт редактор ячейки — только его элементы
        if (editingCell) {
            // A click in the editor half is always consumed, even when it hits nothing.
            int halfRight = rightX + (width - rightX) / 2;
            if (mi >= halfRight) {
                handleCellEditorClick(mi, miy, cycles);
                return true;
            }
        }

        // Панель ячеек (основная правая)
        if (selectedCycleId != null) {
            S2CCycleMenuPacket.CycleData cycle = cycles.stream()
                .filter(c -> c.id().equals(selectedCycleId)).findFirst().orElse(null);
            if (cycle != null) {
                int panelX = rightX;
                // Width follows the same rule as renderCellPanel, so row hits stop at the editor's
                // edge.
                int panelW = editingCell ? (width - rightX) / 2 : (width - rightX - PAD);
                int btnY = height - 20;
                int cbx = panelX + PAD;

                // cbx advances exactly as bx does in renderCellPanel, so each test lines up with a
                // drawn button.
                if (inBtn(mi, miy, cbx, btnY, 46, 14)) { addCell(cycle);                        return true; } cbx += 50;
                if (inBtn(mi, miy, cbx, btnY, 40, 14)) { deleteCell();                          return true; } cbx += 44;
                if (inBtn(mi, miy, cbx, btnY, 24, 14)) { moveCell(true);                       return true; } cbx += 28;
                if (inBtn(mi, miy, cbx, btnY, 24, 14)) { moveCell(false);                      return true; } cbx += 28;
                // Tested without the fit check that render uses before drawing this button.
                if (selectedCellId != null && inBtn(mi, miy, cbx, btnY, 46, 14)) {
                    startEditCell(cycle); return true;
                }

                // Клик на список ячеек
                int visRows = listH / ROW_H;
                for (int i = 0; i < visRows && i + cellScroll < cycle.cells().size(); i++) {
                    int rowY = listTop + i * ROW_H;
                    // Unlike the left list, x is also checked here because the panel does not
                    // start at 0.
                    if (mi >= panelX && mi < panelX + panelW && miy >= rowY && miy < rowY + ROW_H) {
                        selectedCellId = cycle.cells().get(i + cellScroll).id();
                        return true;
                    }
                }
            }
        }

        return super.mouseClicked(mx, my, btn);
    }

    /**
     * Walks the editor layout again with the same y steps as renderCellEditor, and stops at the
     * first element hit.
     */
    private void handleCellEditorClick(int mx, int my, List<S2CCycleMenuPacket.CycleData> cycles) {
        int panelX = rightX + (width - rightX) / 2;
        int panelW = width - panelX - PAD;
        CycleCellType[] types = CycleCellType.values();
        int y = listTop + 4;

        // Кнопки типа
        for (int i = 0; i < types.length; i++) {
            int bx = panelX + PAD + (i % 2) * (panelW / 2 - PAD);
            // The extra 10 pixels stand for the "Тип:" label that render draws before the grid.
            int by = y + 10 + (i / 2) * ROW_H;
            if (inBtn(mx, my, bx, by, panelW / 2 - PAD - 2, 12)) {
                editTypeOrdinal = i; return;
            }
        }
        // Moves y by the same label, grid and gap amounts render uses, so the type-specific rows
        // line up.
        y += 10 + (types.length + 1) / 2 * ROW_H + 6;

        if (editTypeOrdinal == CycleCellType.TELEPORT.ordinal()) {
            // Skips the list heading. vis is then computed from this y, as render does.
            y += 10;
            ArrayList<MatchPoint> points = new ArrayList<>(PointManager.get().getAllPoints().stream()
                .filter(p -> p.getType() == PointType.LOBBY).toList());
            int vis = (height - y - 30) / 12;
            for (int i = 0; i < vis && i + pointScroll < points.size(); i++) {
                // Row hit tests use only y, because the list fills the panel width.
                if (my >= y && my < y + 12) { editPointId = points.get(i + pointScroll).getId(); return; }
                y += 12;
            }
        } else if (editTypeOrdinal == CycleCellType.LAUNCH_MATCH.ordinal()) {
            y += 10;
            ArrayList<MatchDefinition> matches = new ArrayList<>(MatchDefinitionManager.get().getAll());
            int vis = (height - y - 30) / 12;
            for (int i = 0; i < vis && i + matchScroll < matches.size(); i++) {
                if (my >= y && my < y + 12) { editMatchId = matches.get(i + matchScroll).getId(); return; }
                y += 12;
            }
        } else if (editTypeOrdinal == CycleCellType.RESTORE_SCHEMATIC.ordinal()) {
            // Список схем
            y += 10;
            List<String> schemNames = ClientSchematicsState.getNames();
            int visSchems = Math.max(1, (height - y - 60) / 12);
            for (int i = 0; i < visSchems && i + schematicScroll < schemNames.size(); i++) {
                if (my >= y && my < y + 12) {
                    editSchematicName = schemNames.get(i + schematicScroll);
                    return;
                }
                y += 12;
            }
            // Matches the placeholder row render draws when there are no schematics.
            if (schemNames.isEmpty()) y += 12; // строка "(нет схем ...)"
            // Always counted, matching render's unconditional advance after the selection line.
            y += 12; // строка "Выбрано:"
            // Поля координат — клик включает фокус
            y += 10; // заголовок "Координаты вставки:"
            for (int fi = 0; fi < 3; fi++) {
                // Each field is hit only inside its box from +12 to +60; clicking the label does
                // not focus it.
                if (my >= y - 1 && my < y + 11 && mx >= panelX + PAD + 12 && mx < panelX + PAD + 60) {
                    schematicFieldFocus = fi + 1;
                    return;
                }
                y += ROW_H;
            }
            // Any other click in this sub-form, including on save or cancel, drops coordinate
            // focus before reaching the buttons below.
            schematicFieldFocus = 0; // клик вне — снять фокус
        } else if (editTypeOrdinal == CycleCellType.GOTO_STEP.ordinal()) {
            // The step cannot go below 0, and plus has no upper bound here.
            if (inBtn(mx, my, panelX + PAD + 60, y - 1, 16, 12)) { editGotoStep = Math.max(0, editGotoStep - 1); return; }
            if (inBtn(mx, my, panelX + PAD + 80, y - 1, 16, 12)) { editGotoStep++; return; }
            y += ROW_H;
            // Minus turns 0 or any negative value into -1 (∞); plus from a negative value restarts
            // at 1.
            if (inBtn(mx, my, panelX + PAD + 70, y - 1, 16, 12)) { editGotoMax = editGotoMax <= 0 ? -1 : editGotoMax - 1; return; }
            if (inBtn(mx, my, panelX + PAD + 90, y - 1, 16, 12)) { editGotoMax = editGotoMax < 0 ? 1 : editGotoMax + 1; return; }
        } else if (editTypeOrdinal == CycleCellType.WAIT_SECONDS.ordinal()) {
            // The wait is kept at 1 second or more.
            if (inBtn(mx, my, panelX + PAD + 80,  y - 1, 16, 12)) { editWaitSeconds = Math.max(1, editWaitSeconds - 1); return; }
            if (inBtn(mx, my, panelX + PAD + 100, y - 1, 16, 12)) { editWaitSeconds++; return; }
        }

        int saveBtnY = height - 20;
        // Reached only when no type-specific element took the click.
        if (inBtn(mx, my, panelX + PAD, saveBtnY, 50, 14)) { saveCell(); return; }
        // Cancel closes the editor without sending anything.
        if (inBtn(mx, my, panelX + PAD + 54, saveBtnY, 40, 14)) { editingCell = false; return; }
    }

    /**
     * Sends a new cell (empty id) with type ordinal 0 and the same defaults the editor fields
     * start with: Y 64, count 1, 5 seconds.
     */
    private void addCell(S2CCycleMenuPacket.CycleData cycle) {
        // Добавить ячейку типа TELEPORT по умолчанию
        PacketDistributor.sendToServer(
            new C2SSaveCycleCell(cycle.id(), Optional.empty(), 0,
                Optional.empty(), Optional.empty(), "", 0, 1,
                "", 0, 64, 0, 5));
        // The new cell's id is not known here, so the selection is cleared rather than guessed.
        selectedCellId = null; editingCell = false;
    }

    private void deleteCell() {
        // Needs both a cycle and a cell; otherwise the click does nothing.
        if (selectedCycleId == null || selectedCellId == null) return;
        PacketDistributor.sendToServer(
            new C2SDeleteCycleCell(selectedCycleId, selectedCellId));
        selectedCellId = null; editingCell = false;
    }

    /**
     * Only sends the request, and the selection stays on the same cell id.
     */
    private void moveCell(boolean up) {
        if (selectedCycleId == null || selectedCellId == null) return;
        PacketDistributor.sendToServer(
            new C2SMoveCycleCell(selectedCycleId, selectedCellId, up));
    }

    /**
     * Loads the selected cell into the edit buffers. It does nothing if the id is no longer in the
     * cycle, for example after a move or deletion.
     */
    private void startEditCell(S2CCycleMenuPacket.CycleData cycle) {
        S2CCycleMenuPacket.CellData cd = cycle.cells().stream()
            .filter(c -> c.id().equals(selectedCellId)).findFirst().orElse(null);
        if (cd == null) return;
        editCell          = cd;
        editTypeOrdinal   = cd.typeOrdinal();
        editPointId       = cd.pointId().orElse(null);
        editMatchId       = cd.matchId().orElse(null);
        editCommand       = cd.command();
        editGotoStep      = cd.gotoStepIndex();
        editGotoMax       = cd.gotoMaxTimes();
        editSchematicName = cd.schematicName();
        // Coordinates become text so that they can be edited character by character.
        editPasteX        = String.valueOf(cd.pasteX());
        editPasteY        = String.valueOf(cd.pasteY());
        editPasteZ        = String.valueOf(cd.pasteZ());
        editWaitSeconds   = cd.waitSeconds();
        schematicFieldFocus = 0;
        // The editor opens only after every buffer is filled, so render never shows stale values.
        editingCell       = true;
    }

    private void saveCell() {
        // With no cycle selected nothing is sent and the editor stays open.
        if (selectedCycleId == null) return;
        // A present id updates that cell; an empty one asks for a new cell.
        Optional<UUID> cellId = editCell != null ? Optional.of(editCell.id()) : Optional.empty();
        // Unparseable text such as "", "-" or "12-3" falls back to the default, for example Y
        // becomes 64.
        int px = parseIntSafe(editPasteX, 0);
        int py = parseIntSafe(editPasteY, 64);
        int pz = parseIntSafe(editPasteZ, 0);
        PacketDistributor.sendToServer(
            new C2SSaveCycleCell(selectedCycleId, cellId, editTypeOrdinal,
                Optional.ofNullable(editPointId), Optional.ofNullable(editMatchId),
                editCommand, editGotoStep, editGotoMax,
                editSchematicName, px, py, pz, editWaitSeconds));
        editingCell = false; editCell = null; schematicFieldFocus = 0;
    }

    private static int parseIntSafe(String s, int def) {
        // Any exception, not only a format error, yields the default; input is trimmed first.
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While the name field is focused, every key is consumed, so none reaches the base screen.
        // 259 removes the last character and 256 only drops focus.
        if (nameFocused) {
            if (key == 259 && !newCycleName.isEmpty()) { newCycleName = newCycleName.substring(0, newCycleName.length() - 1); return true; }
            if (key == 256) { nameFocused = false; return true; }
            return true;
        }
        // With the command form open, keys other than 256 are consumed and text arrives through
        // charTyped. 256 continues on to super.keyPressed.
        if (editingCell && editTypeOrdinal == CycleCellType.RUN_COMMAND.ordinal()) {
            if (key == 259 && !editCommand.isEmpty()) { editCommand = editCommand.substring(0, editCommand.length() - 1); return true; }
            if (key != 256) return true; // ввод через charTyped; Esc закрывает экран
        }
        // When a coordinate field is focused, 259 trims that field, 256 only removes focus, and
        // all keys are consumed.
        if (editingCell && editTypeOrdinal == CycleCellType.RESTORE_SCHEMATIC.ordinal() && schematicFieldFocus > 0) {
            if (key == 259) {
                if (schematicFieldFocus == 1 && !editPasteX.isEmpty()) editPasteX = editPasteX.substring(0, editPasteX.length()-1);
                else if (schematicFieldFocus == 2 && !editPasteY.isEmpty()) editPasteY = editPasteY.substring(0, editPasteY.length()-1);
                else if (schematicFieldFocus == 3 && !editPasteZ.isEmpty()) editPasteZ = editPasteZ.substring(0, editPasteZ.length()-1);
                return true;
            }
            if (key == 256) { schematicFieldFocus = 0; return true; }
            return true; // ввод через charTyped
        }
        // Keys that reach here go to the base Screen handling.
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // The name field takes any character up to 64; beyond that characters are dropped but
        // still consumed.
        if (nameFocused) { if (newCycleName.length() < 64) newCycleName += c; return true; }
        // Once the command reaches 256 characters this test fails and the character goes on to the
        // following checks.
        if (editingCell && editTypeOrdinal == CycleCellType.RUN_COMMAND.ordinal() && editCommand.length() < 256) { editCommand += c; return true; }
        if (editingCell && editTypeOrdinal == CycleCellType.RESTORE_SCHEMATIC.ordinal() && schematicFieldFocus > 0) {
            // Only digits and '-' are accepted, up to 8 characters, in any position. parseIntSafe
            // turns invalid results into the default on save.
            if (schematicFieldFocus == 1 && editPasteX.length() < 8 && (Character.isDigit(c) || c == '-')) editPasteX += c;
            else if (schematicFieldFocus == 2 && editPasteY.length() < 8 && (Character.isDigit(c) || c == '-')) editPasteY += c;
            else if (schematicFieldFocus == 3 && editPasteZ.length() < 8 && (Character.isDigit(c) || c == '-')) editPasteZ += c;
            return true;
        }
        // Characters that no field accepts go to the base Screen.
        return super.charTyped(c, mods);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int mi = (int) mx;
        if (mi < leftW) {
            // Positive dy lowers the offset, so the list moves up. The cast to int drops
            // fractional steps below 1.
            cycleScroll -= (int) dy;
        } else if (editingCell && mi >= rightX + (width - rightX) / 2) {
            // In the editor half, the scroll goes to the list of the current type; other types
            // ignore it.
            if (editTypeOrdinal == CycleCellType.TELEPORT.ordinal()) pointScroll -= (int) dy;
            else if (editTypeOrdinal == CycleCellType.LAUNCH_MATCH.ordinal()) matchScroll -= (int) dy;
            else if (editTypeOrdinal == CycleCellType.RESTORE_SCHEMATIC.ordinal()) schematicScroll -= (int) dy;
        } else {
            cellScroll -= (int) dy;
        }
        // Always consumed, even when no offset changed.
        return true;
    }

    // ── Вспомогательные ───────────────────────────────────────────────────────

    private void drawButton(GuiGraphics g, int mx, int my, int x, int y, int w, int h, String label, int color) {
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;
        // On hover each channel is raised by 0x22 after forcing full alpha. For example, 0x446644
        // becomes 0xFF668866. A channel above 0xDD carries into the next one.
        g.fill(x, y, x + w, y + h, hovered ? (color | 0xFF000000) + 0x222222 : (color | 0xFF000000));
        g.fill(x, y, x + w, y + 1, 0x66FFFFFF);
        g.fill(x, y + h - 1, x + w, y + h, 0x44000000);
        int tw = font.width(label);
        // Centers the label horizontally and, with a 1-pixel nudge, vertically.
        g.drawString(font, label, x + (w - tw) / 2, y + (h - font.lineHeight) / 2 + 1, 0xFFFFFF, true);
    }

    private static boolean inBtn(int mx, int my, int x, int y, int w, int h) {
        // Half-open rectangle test with the same bounds drawButton uses for hover.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static String cellTypeName(int ordinal) {
        // Keyed by raw ordinal numbers, so the labels depend on the declaration order of
        // CycleCellType. Unknown ordinals show "?".
        return switch (ordinal) {
            case 0  -> "ТП";
            case 1  -> "Матч";
            case 2  -> "Команда";
            case 3  -> "Ожид.Адм.";
            case 4  -> "Перейти";
            case 5  -> "Перемешать";
            case 6  -> "Схема WE";
            case 7  -> "Пауза";
            default -> "?";
        };
    }

    private String cellSummary(S2CCycleMenuPacket.CellData cd) {
        // Uses the same ordinal numbering as cellTypeName to build the short text after each row
        // label.
        return switch (cd.typeOrdinal()) {
            // Uses the point's name when PointManager knows it, otherwise the first 8 characters
            // of its id, and "—" when no point is set.
            case 0 -> cd.pointId().map(id -> { MatchPoint pt = PointManager.get().getPoint(id); return pt != null ? pt.getName() : id.toString().substring(0,8); }).orElse("—");
            case 1 -> cd.matchId().map(id -> { MatchDefinition md = MatchDefinitionManager.get().get(id); return md != null ? md.getName() : id.toString().substring(0,8); }).orElse("—");
            // Commands longer than 20 characters are cut to 20 and marked with an ellipsis.
            case 2 -> cd.command().length() > 20 ? cd.command().substring(0, 20) + "…" : cd.command();
            case 3 -> "ожидание";
            // Shows a 1-based target and the repeat count, with ∞ for any negative count.
            case 4 -> "→ " + (cd.gotoStepIndex()+1) + " ×" + (cd.gotoMaxTimes() < 0 ? "∞" : cd.gotoMaxTimes());
            case 5 -> "перемешать";
            // Shows "—" when no schematic name is set, followed by the paste coordinates.
            case 6 -> (cd.schematicName().isEmpty() ? "—" : cd.schematicName()) + " @ " + cd.pasteX() + " " + cd.pasteY() + " " + cd.pasteZ();
            case 7 -> cd.waitSeconds() + " сек.";
            default -> "";
        };
    }
}
