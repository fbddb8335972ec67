/*
 * Client screen for creating or editing a match: it is built from an S2COpenCreateMatch packet and
 * ends by sending a C2SSaveMatch packet to the server. The left column lists team rows, each
 * holding its own lobby and spawn selections, and the right column holds name, description, score
 * and timer boxes plus two toggles. Two popups, a team picker and a per-row point picker, are
 * drawn over everything and take every click and scroll while open, the point picker first.
 * Per-team kit groups, shops and assigned flags live in shared maps and a set handed to
 * MatchParametersScreen, and the saved* fields stash text values so that running init again keeps
 * edits.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.c2s.C2SSaveMatch;
import com.example.examplemod.network.s2c.S2COpenCreateMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class CreateMatchScreen extends Screen {

    /**
     * Panel size in pixels; init centres it, so lx and ty are its top-left corner and every other
     * coordinate is an offset from them.
     */
    private static final int W = 380, H = 260;
    // левая колонка, фиксирована
    private static final int LEFT_W = 190;
    // правая колонка
    private static final int RIGHT_W = 180;

    /**
     * Height of one team row including a 2 px gap; with the 208 px list area, 208 / 22 gives 9
     * visible rows.
     */
    private static final int ROW_H = 22;
    private static final int COLOR_BG_LEFT=0xFF111111;
    private static final int COLOR_BG_RIGHT=0xFF1A1A2E;
    private static final int COLOR_BORDER=0xFFFFFFFF;
    private static final int COLOR_DIVIDER=0xFF444444;
    private static final int COLOR_WHITE=0xFFFFFFFF;
    private static final int COLOR_GRAY=0xFF888888;
    private static final int COLOR_ORANGE=0xFFFF8800;
    private static final int COLOR_GREEN=0xFF22CC44;
    private static final int COLOR_RED=0xFFDD2222;
    /**
     * Fill for hovered entries in the team picker and selected entries in the point popup.
     */
    private static final int COLOR_SEL=0xFF223344;

    /**
     * These lists are taken from the packet as given; the team list is also filtered against
     * teamRows to find teams not yet added.
     */
    private final List<S2COpenCreateMatch.TeamEntry> availableTeams;
    private final List<S2COpenCreateMatch.PointEntry> allPoints;
    /**
     * Present when editing a stored match; its id goes back with the save, and its fields seed the
     * form on the first init only.
     */
    private final Optional<S2COpenCreateMatch.MatchData> existing;
    private final List<S2COpenCreateMatch.GroupEntry> kitGroups;
    private final List<S2COpenCreateMatch.FlagEntry> availableFlags;

    // строка таблицы (команда + её точки)
    private class TeamRow {
        /**
         * teamId is the key into teamKitGroups and teamShops, and it is what keeps a team from
         * being added twice.
         */
        S2COpenCreateMatch.TeamEntry team;
        List<UUID> lobbyPointIds = new ArrayList<>();
        /**
         * Holds plain spawn point ids and flag ids together; buildSpawnOptions hides any id
         * already held by another row.
         */
        List<UUID> spawnPointIds = new ArrayList<>();
        /**
         * Filled from the loaded slot; save builds each row's score from scoreBox rather than from
         * this field.
         */
        int scoreGoal = 100;

        TeamRow(S2COpenCreateMatch.TeamEntry t) { team = t; }
    }

    private final List<TeamRow> teamRows = new ArrayList<>();
    /**
     * Index of the first visible row; render and mouseClicked clamp it again, so removing rows
     * cannot leave a blank page.
     */
    private int teamScroll = 0;

    // попап выбора точек для строки
    private TeamRow popupTarget = null;
    /**
     * Only floored at zero on scroll; renderPointPopup clamps it to the list length and writes the
     * clamped value back.
     */
    private int popupScroll = 0;
    private boolean popupLobby = true; // true=лобби, false=спавн

    // попап выбора команд
    private boolean showTeamPicker = false;
    /**
     * Clamped against the count of unselected teams by renderTeamPicker each frame.
     */
    private int teamPickerScroll = 0;

    // правая колонка
    private EditBox nameBox, descBox, scoreBox, timerBox;
    private boolean killScoreEnabled = false;
    private boolean oneLifeMode = false;
    private final Map<UUID, UUID> teamKitGroups = new HashMap<>(); // teamId -> kitGroupId
    private final Map<UUID, UUID> teamShops = new HashMap<>();     // teamId -> shopId
    /**
     * Flags used as spawn options by any row; insertion order is kept, so the saved list follows
     * the order in which flags were assigned.
     */
    private final Set<UUID> assignedFlagIds = new LinkedHashSet<>();
    private final List<S2COpenCreateMatch.ShopEntry> availableShops;
    private int lx, ty; // origin панели

    // сохранение правой колонки при переходе в параметры
    private String savedName = null, savedDesc = null, savedScore = null, savedTimer = null;

    /**
     * Only stores packet data; widgets and form values are set up in init, which needs the window
     * size.
     */
    public CreateMatchScreen(S2COpenCreateMatch pkt) {
        super(Component.literal("Создание матча"));
        this.availableTeams = pkt.availableTeams();
        this.allPoints = pkt.availablePoints();
        this.existing = pkt.existingMatch();
        this.kitGroups = pkt.kitGroups();
        this.availableFlags = pkt.availableFlags();
        this.availableShops = pkt.availableShops();
    }

    @Override
    protected void init() {
        // Centres the panel; e.g. a 640x360 scaled window gives lx = (640-380)/2 = 130 and ty =
        // (360-260)/2 = 50.
        lx = (width-W)/2; ty = (height-H)/2;
        if (nameBox != null) { savedName=nameBox.getValue(); savedDesc=descBox.getValue(); savedScore=scoreBox.getValue(); savedTimer=timerBox.getValue(); } // повторный init (смена размера окна) — правки остаются

        // правая колонка виджеты
        int rx = lx+LEFT_W+8;

        // Boxes sit 2 px inside the frames that render draws at ty+19, +51, +85 and +119, so
        // moving one means moving the other.
        nameBox = new EditBox(font, rx+2, ty+19+2, 160, 12, Component.empty());
        nameBox.setBordered(false); nameBox.setTextColor(COLOR_WHITE); nameBox.setMaxLength(32);
        nameBox.setHint(Component.literal("Название матча..."));
        addRenderableWidget(nameBox);

        descBox = new EditBox(font, rx+2, ty+51+2, 160, 12, Component.empty());
        descBox.setBordered(false); descBox.setTextColor(COLOR_WHITE); descBox.setMaxLength(64);
        descBox.setHint(Component.literal("Описание..."));
        addRenderableWidget(descBox);

        scoreBox = new EditBox(font, rx+2, ty+85+2, 60, 12, Component.empty());
        scoreBox.setBordered(false); scoreBox.setTextColor(COLOR_WHITE); scoreBox.setMaxLength(6);
        // These defaults are overwritten below when stashed values are restored or an existing
        // match is loaded.
        scoreBox.setValue("100");
        addRenderableWidget(scoreBox);

        timerBox = new EditBox(font, rx+2, ty+119+2, 60, 12, Component.empty());
        timerBox.setBordered(false); timerBox.setTextColor(COLOR_WHITE); timerBox.setMaxLength(6);
        timerBox.setValue("300");
        addRenderableWidget(timerBox);

        // кнопка параметров матча
        addRenderableWidget(Button.builder(Component.literal("..."), b -> openParams())
                .bounds(rx, ty+178, 30, 16).build());

        // кнопка Подтвердить
        addRenderableWidget(Button.builder(Component.literal("Подтвердить"), b -> save())
                .bounds(rx, ty+H-28, 164, 20).build());

        // кнопка + добавить команду
        addRenderableWidget(Button.builder(Component.literal("+ Добавить команду"), b -> {
            // Opening the picker resets its scroll; no row is added until a team is clicked.
            showTeamPicker = true; teamPickerScroll = 0;
        }).bounds(lx+6, ty+H-28, 178, 20).build());

        // Загружаем существующий матч или восстанавливаем после экрана параметров
        if (savedName != null) {
            // This branch is taken after openParams and on any later init, so the existing match
            // is loaded only once and later edits, team rows included, are not replaced.
            nameBox.setValue(savedName); descBox.setValue(savedDesc);
            scoreBox.setValue(savedScore); timerBox.setValue(savedTimer);
        } else {
            existing.ifPresent(m -> {
                nameBox.setValue(m.name()); descBox.setValue(m.description());
                timerBox.setValue(String.valueOf(m.timerSeconds()));
                killScoreEnabled = m.killScoreEnabled();
                oneLifeMode = m.oneLifeMode();
                // восстановить строки команд
                teamRows.clear(); teamKitGroups.clear(); teamShops.clear();
                // A slot whose team is not in availableTeams gets no row, but its kit group and
                // shop are still put into the maps.
                for (S2COpenCreateMatch.SlotData s : m.slots()) {
                    availableTeams.stream().filter(t -> t.teamId().equals(s.teamId())).findFirst().ifPresent(t -> {
                        TeamRow row = new TeamRow(t);
                        row.lobbyPointIds.addAll(s.lobbyIds());
                        row.spawnPointIds.addAll(s.spawnIds());
                        row.scoreGoal = s.scoreGoal();
                        teamRows.add(row);
                    });
                    s.kitGroupId().ifPresent(gid -> teamKitGroups.put(s.teamId(), gid));
                    s.shopId().ifPresent(sid -> teamShops.put(s.teamId(), sid));
                }
                assignedFlagIds.clear();
                assignedFlagIds.addAll(m.assignedFlagIds());
                // The single score box shows the first slot's goal; an empty slot list keeps the
                // default 100.
                if (!m.slots().isEmpty()) scoreBox.setValue(String.valueOf(m.slots().get(0).scoreGoal()));
            });
        }
    }

    // рендер
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float d) {}

    /**
     * Draws the panel, the visible team rows and the right-column labels, then the widgets through
     * super.render, and last at most one popup, so the popup covers the widgets.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        // фон панели
        g.fill(lx, ty, lx+W, ty+H, COLOR_BG_LEFT);
        g.fill(lx+LEFT_W, ty, lx+W, ty+H, COLOR_BG_RIGHT);
        g.renderOutline(lx, ty, W, H, COLOR_BORDER);
        g.fill(lx+LEFT_W, ty, lx+LEFT_W+1, ty+H, COLOR_DIVIDER);

        // список команд (левая колонка)
        g.drawString(font, "Список команд", lx+6, ty+4, COLOR_ORANGE, false);
        int listTop = ty+18;
        int listH = 208;
        int visible = listH / ROW_H;
        // Clamps start to the range 0 to size minus visible; e.g. 12 rows, 9 visible and
        // teamScroll 5 start at 3, showing rows 3 to 11.
        int start = Math.max(0, Math.min(teamScroll, Math.max(0, teamRows.size()-visible)));
        for (int i=start; i<Math.min(start+visible,teamRows.size()); i++) {
            TeamRow row = teamRows.get(i);
            int ry = listTop+(i-start)*ROW_H;
            // фон строки
            g.fill(lx+4, ry, lx+LEFT_W-4, ry+ROW_H-2, 0xFF1E1E1E);
            g.renderOutline(lx+4, ry, LEFT_W-8, ROW_H-2, COLOR_DIVIDER);
            // название команды
            g.drawString(font, row.team.name(), lx+20, ry+5, COLOR_WHITE, false);
            // счёт точек
            int pts = row.lobbyPointIds.size() + row.spawnPointIds.size();
            // Count of lobby plus spawn selections, flags included.
            g.drawString(font, pts+"т", lx+100, ry+5, COLOR_GRAY, false);
            // кнопка точки
            int btnX = lx+LEFT_W-54, btnY = ry+3;
            // These hit boxes must match the ones in mouseClicked, which repeats the same row
            // layout to map a click to a row.
            boolean hov = mx>=btnX&&mx<btnX+46&&my>=btnY&&my<btnY+16;
            g.fill(btnX, btnY, btnX+46, btnY+16, hov?0xFF334455:0xFF222222);
            g.renderOutline(btnX, btnY, 46, 16, hov?COLOR_ORANGE:COLOR_GRAY);
            g.drawCenteredString(font, "Точки", btnX+23, btnY+4, hov?COLOR_ORANGE:COLOR_GRAY);
            // кнопка удалить
            int remX = lx+5, remY = ry+3;
            boolean remHov = mx>=remX&&mx<remX+12&&my>=remY&&my<remY+16;
            g.drawString(font, "✕", remX+1, remY+4, remHov?COLOR_RED:COLOR_GRAY, false);
        }

        // правая колонка - метки
        int rx = lx+LEFT_W+8;
        g.drawString(font, "Название", rx, ty+8, COLOR_ORANGE, false);
        // Frames behind the EditBoxes made in init; they are drawn before super.render, so the box
        // text lands on top.
        g.fill(rx, ty+19, rx+164, ty+19+16, 0xFF0D0D0D);
        g.renderOutline(rx, ty+19, 164, 16, COLOR_GRAY);

        g.drawString(font, "Описание", rx, ty+40, COLOR_GREEN, false);
        g.fill(rx, ty+51, rx+164, ty+51+16, 0xFF0D0D0D);
        g.renderOutline(rx, ty+51, 164, 16, COLOR_GRAY);

        // очков до победы
        g.drawString(font, "Очков до победы:", rx, ty+74, COLOR_WHITE, false);
        g.fill(rx, ty+85, rx+64, ty+85+16, 0xFF0D0D0D);
        g.renderOutline(rx, ty+85, 64, 16, COLOR_GRAY);

        // таймер
        g.drawString(font, "Таймер (сек):", rx, ty+108, COLOR_WHITE, false);
        g.fill(rx, ty+119, rx+64, ty+119+16, 0xFF0D0D0D);
        g.renderOutline(rx, ty+119, 64, 16, COLOR_GRAY);

        // переключатели
        renderToggle(g, mx, my, rx, ty+140, killScoreEnabled, "Очки за убийство");
        renderToggle(g, mx, my, rx, ty+158, oneLifeMode, "Режим 1 жизни");

        // параметры
        g.drawString(font, "Параметры матча", rx+34, ty+178+4, COLOR_GRAY, false);

        // виджеты (EditBox и кнопки)
        super.render(g, mx, my, delta);

        // попап поверх всего
        if (popupTarget != null) renderPointPopup(g, mx, my);
        else if (showTeamPicker) renderTeamPicker(g, mx, my);
    }

    /**
     * Draws a 14 px check box with its label; the outline is orange on hover, otherwise green when
     * on and gray when off. mouseClicked tests the same square at ty+140 and ty+158.
     */
    private void renderToggle(GuiGraphics g, int mx, int my, int x, int y, boolean on, String label) {
        int bx=x,by=y,bw=14,bh=14;
        boolean hov=mx>=bx&&mx<bx+bw&&my>=by&&my<by+bh;
        g.fill(bx,by,bx+bw,by+bh, on?0xFF224422:0xFF1A1A1A);
        g.renderOutline(bx,by,bw,bh,hov?COLOR_ORANGE:on?COLOR_GREEN:COLOR_GRAY);
        if(on) g.drawCenteredString(font,"✔",bx+bw/2,by+3,COLOR_GREEN);
        g.drawString(font,label,bx+bw+4,by+3,on?COLOR_WHITE:COLOR_GRAY,false);
    }

    private void renderTeamPicker(GuiGraphics g, int mx, int my) {
        // попап выбора команд
        List<S2COpenCreateMatch.TeamEntry> unselected = availableTeams.stream()
                .filter(t -> teamRows.stream().noneMatch(r -> r.team.teamId().equals(t.teamId())))
                .toList();
        // Height grows with the free teams and is capped at 200 px; e.g. 3 free teams give
        // 30+54+20 = 104 px and (104-30)/18 = 4 visible slots.
        int pw=180, ph=Math.min(30+unselected.size()*18+20, 200);
        // Centred over the left column; handleTeamPickerClick recomputes the same geometry, so
        // both must change together.
        int px=lx+LEFT_W/2-pw/2, py=ty+H/2-ph/2;
        g.fill(px,py,px+pw,py+ph,0xFF101018); g.renderOutline(px,py,pw,ph,COLOR_ORANGE);
        g.drawString(font,"Выберите команду:",px+6,py+6,COLOR_ORANGE,false);
        g.fill(px+pw-18,py+2,px+pw-2,py+14,0xFF331111);
        g.drawCenteredString(font,"✕",px+pw-10,py+4,COLOR_RED);
        // With no free teams only the close box and the message are drawn, and clicks inside the
        // popup do nothing.
        if(unselected.isEmpty()){ g.drawCenteredString(font,"Все команды добавлены",px+pw/2,py+ph/2,COLOR_GRAY); return; }
        int rowH=18, listTop=py+22, visible=(ph-30)/rowH;
        int start=Math.max(0,Math.min(teamPickerScroll,Math.max(0,unselected.size()-visible)));
        teamPickerScroll=start; // прокрутка не уходит за конец списка
        for(int i=start;i<Math.min(start+visible,unselected.size());i++){
            S2COpenCreateMatch.TeamEntry t=unselected.get(i);
            int ry=listTop+(i-start)*rowH;
            boolean hov=mx>=px+4&&mx<px+pw-4&&my>=ry&&my<ry+rowH-2;
            g.fill(px+4,ry,px+pw-4,ry+rowH-2,hov?COLOR_SEL:0xFF1A1A1A);
            g.drawString(font,t.name(),px+8,ry+4,hov?COLOR_WHITE:COLOR_GRAY,false);
        }
    }

    /**
     * One entry in the spawn tab; isFlag sets the yellow colour and decides whether toggling it
     * updates assignedFlagIds.
     */
    private record SpawnOption(UUID id, String display, boolean isFlag) {}

    /**
     * Builds the spawn tab: points with typeOrdinal 1 first, then flags with typeOrdinal 2, each
     * skipped if another row's spawn list holds its id. popupTarget's own picks stay listed so
     * they can be unselected. Render and click handling both call this, so its order must match
     * between them.
     */
    private List<SpawnOption> buildSpawnOptions() {
        List<SpawnOption> list = new ArrayList<>();
        // Спавн-точки которые не заняты другими командами
        allPoints.stream()
                .filter(p -> p.typeOrdinal() == 1)
                .filter(p -> {
                    // не показывать если уже выбрана другой командой
                    for (TeamRow other : teamRows) {
                        if (other != popupTarget && other.spawnPointIds.contains(p.pointId())) return false;
                    }
                    return true;
                })
                .forEach(p -> list.add(new SpawnOption(p.pointId(), p.display(), false)));
        // Флаги не занятые другими командами
        availableFlags.stream()
                .filter(f -> f.typeOrdinal() == 2)
                .filter(f -> {
                    for (TeamRow other : teamRows) {
                        if (other != popupTarget && other.spawnPointIds.contains(f.flagId())) return false;
                    }
                    return true;
                })
                .forEach(f -> list.add(new SpawnOption(f.flagId(), "★ " + f.name(), true)));
        return list;
    }

    /**
     * Draws the point popup for popupTarget; px works out to lx-5, so it reaches slightly past the
     * panel's left edge. The lobby tab lists typeOrdinal 0 points, which are not exclusive, so
     * several rows may share a lobby point.
     */
    private void renderPointPopup(GuiGraphics g, int mx, int my) {
        int pw=200, ph=180;
        int px=lx+LEFT_W/2-pw/2, py=ty+H/2-ph/2;
        g.fill(px,py,px+pw,py+ph,0xFF101018); g.renderOutline(px,py,pw,ph,COLOR_ORANGE);
        g.drawString(font,"Точки: "+popupTarget.team.name(),px+4,py+4,COLOR_ORANGE,false);
        // табы Лобби / Спавн
        g.fill(px+2,py+16,px+pw/2-1,py+28,popupLobby?0xFF334455:0xFF1A1A1A);
        g.fill(px+pw/2+1,py+16,px+pw-2,py+28,!popupLobby?0xFF334455:0xFF1A1A1A);
        g.drawCenteredString(font,"Лобби",px+pw/4,py+18,COLOR_WHITE);
        g.drawCenteredString(font,"Спавн",px+pw*3/4,py+18,COLOR_WHITE);
        g.fill(px+2,py+28,px+pw-2,py+29,COLOR_DIVIDER);
        // (180-50)/16 gives 8 visible rows.
        int rowH=16, listTop=py+32, visible=(ph-50)/rowH;

        if (popupLobby) {
            List<S2COpenCreateMatch.PointEntry> filtered=allPoints.stream().filter(p->p.typeOrdinal()==0).toList();
            List<UUID> selected=popupTarget.lobbyPointIds;
            // The clamped value is written back so that scrolling past the end does not build up
            // and then delay scrolling back.
            int start=Math.max(0,Math.min(popupScroll,Math.max(0,filtered.size()-visible)));
            popupScroll=start;
            for(int i=start;i<Math.min(start+visible,filtered.size());i++){
                S2COpenCreateMatch.PointEntry pt=filtered.get(i);
                int ry=listTop+(i-start)*rowH;
                boolean isSel=selected.contains(pt.pointId());
                if(isSel) g.fill(px+4,ry,px+pw-4,ry+rowH-1,COLOR_SEL);
                g.drawString(font,pt.display(),px+8,ry+3,isSel?COLOR_GREEN:COLOR_GRAY,false);
            }
            if(filtered.isEmpty()) g.drawCenteredString(font,"Нет точек",px+pw/2,py+ph/2-10,COLOR_GRAY);
        } else {
            // Спавн: показываем точки + флаги
            List<SpawnOption> options = buildSpawnOptions();
            List<UUID> selected=popupTarget.spawnPointIds;
            int start=Math.max(0,Math.min(popupScroll,Math.max(0,options.size()-visible)));
            popupScroll=start;
            for(int i=start;i<Math.min(start+visible,options.size());i++){
                SpawnOption opt=options.get(i);
                int ry=listTop+(i-start)*rowH;
                boolean isSel=selected.contains(opt.id());
                if(isSel) g.fill(px+4,ry,px+pw-4,ry+rowH-1,COLOR_SEL);
                int col = isSel ? COLOR_GREEN : (opt.isFlag() ? 0xFFFFDD44 : COLOR_GRAY);
                g.drawString(font, opt.display(), px+8, ry+3, col, false);
            }
            if(options.isEmpty()) g.drawCenteredString(font,"Нет точек/флагов",px+pw/2,py+ph/2-10,COLOR_GRAY);
        }
        // кнопка закрыть
        g.fill(px+pw-18,py+2,px+pw-2,py+14,0xFF331111);
        g.drawCenteredString(font,"✕",px+pw-10,py+4,COLOR_RED);
    }

    /**
     * Keeps the game running while this screen is open in single player.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    // клики
    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // попапы перехватывают клики
        if (popupTarget != null) { handlePopupClick(mx,my); return true; }
        // While a popup is open every click is consumed here, so widgets and rows beneath it never
        // see it; the point popup is checked first, matching the one render draws.
        if (showTeamPicker) { handleTeamPickerClick(mx,my); return true; }

        // переключатели
        int rx=lx+LEFT_W+8;
        // Only the 14 px check squares react, not their labels.
        if(mx>=rx&&mx<rx+14){
            if(my>=ty+140&&my<ty+140+14){killScoreEnabled=!killScoreEnabled;return true;}
            if(my>=ty+158&&my<ty+158+14){oneLifeMode=!oneLifeMode;return true;}
        }

        // строки команд
        int listTop=ty+18, listH=208, visible=listH/ROW_H;
        // Same clamp and layout as render, so a click maps to the row drawn under the cursor.
        int start=Math.max(0,Math.min(teamScroll,Math.max(0,teamRows.size()-visible)));
        for(int i=start;i<Math.min(start+visible,teamRows.size());i++){
            TeamRow row=teamRows.get(i);
            int ry=listTop+(i-start)*ROW_H;
            // кнопка "Точки"
            int btnX=lx+LEFT_W-54,btnY=ry+3;
            // Opens the point popup for this row; popupLobby keeps whichever tab was used last.
            if(mx>=btnX&&mx<btnX+46&&my>=btnY&&my<btnY+16){popupTarget=row;popupScroll=0;return true;}
            // кнопка удалить
            if(mx>=lx+5&&mx<lx+17&&my>=ry+3&&my<ry+19){
                TeamRow gone=teamRows.remove(i); // флаги-спавны строки, которые больше никто не использует, — из assignedFlagIds
                // Only ids that no remaining row lists are removed, so a flag another row still
                // spawns at stays assigned.
                gone.spawnPointIds.stream().filter(id->teamRows.stream().noneMatch(r->r.spawnPointIds.contains(id))).forEach(assignedFlagIds::remove);
                return true;}
        }
        // Clicks outside the toggles and rows go on to the EditBoxes and buttons.
        return super.mouseClicked(mx,my,btn);
    }

    /**
     * Recomputes the picker list and geometry exactly as renderTeamPicker does. A click outside
     * the popup closes it and returns false, but mouseClicked ignores the result and counts the
     * click as handled either way.
     */
    private boolean handleTeamPickerClick(double mx, double my) {
        List<S2COpenCreateMatch.TeamEntry> unselected = availableTeams.stream()
                .filter(t -> teamRows.stream().noneMatch(r -> r.team.teamId().equals(t.teamId())))
                .toList();
        int pw=180, ph=Math.min(30+unselected.size()*18+20,200);
        int px=lx+LEFT_W/2-pw/2, py=ty+H/2-ph/2;
        // кнопка закрыть
        if(mx>=px+pw-18&&mx<px+pw-2&&my>=py+2&&my<py+14){showTeamPicker=false;return true;}
        if(mx<px||mx>px+pw||my<py||my>py+ph){showTeamPicker=false;return false;}
        int rowH=18, listTop=py+22, visible=(ph-30)/rowH;
        int start=Math.max(0,Math.min(teamPickerScroll,Math.max(0,unselected.size()-visible)));
        for(int i=start;i<Math.min(start+visible,unselected.size());i++){
            int ry=listTop+(i-start)*rowH;
            if(mx>=px+4&&mx<px+pw-4&&my>=ry&&my<ry+rowH-2){
                // A new row starts with no points; any kit group or shop already keyed by this
                // teamId in the maps applies to it.
                teamRows.add(new TeamRow(unselected.get(i)));
                showTeamPicker=false;return true;
            }
        }
        return true;
    }

    /**
     * Handles the close box, the two tabs, or a toggle of one list entry; clicking a selected
     * entry removes it, otherwise it is added.
     */
    private boolean handlePopupClick(double mx, double my) {
        int pw=200,ph=180;
        int px=lx+LEFT_W/2-pw/2, py=ty+H/2-ph/2;
        if(mx>=px+pw-18&&mx<px+pw-2&&my>=py+2&&my<py+14){popupTarget=null;return true;}
        // табы
        if(my>=py+16&&my<py+28){popupLobby=mx<px+pw/2.0;popupScroll=0;return true;}
        int rowH=16,listTop=py+32,visible=(ph-50)/rowH;

        if(popupLobby){
            List<S2COpenCreateMatch.PointEntry> filtered=allPoints.stream().filter(p->p.typeOrdinal()==0).toList();
            int start=Math.max(0,Math.min(popupScroll,Math.max(0,filtered.size()-visible)));
            for(int i=start;i<Math.min(start+visible,filtered.size());i++){
                int ry=listTop+(i-start)*rowH;
                if(mx>=px+4&&mx<px+pw-4&&my>=ry&&my<ry+rowH-1){
                    UUID pid=filtered.get(i).pointId();
                    List<UUID> sel=popupTarget.lobbyPointIds;
                    // Toggling rather than adding keeps the list free of duplicates.
                    if(sel.contains(pid))sel.remove(pid); else sel.add(pid);
                    return true;
                }
            }
        } else {
            // Rebuilt at click time so the index matches what renderPointPopup drew from the same
            // rows.
            List<SpawnOption> options = buildSpawnOptions();
            int start=Math.max(0,Math.min(popupScroll,Math.max(0,options.size()-visible)));
            for(int i=start;i<Math.min(start+visible,options.size());i++){
                int ry=listTop+(i-start)*rowH;
                if(mx>=px+4&&mx<px+pw-4&&my>=ry&&my<ry+rowH-1){
                    SpawnOption opt=options.get(i);
                    List<UUID> sel=popupTarget.spawnPointIds;
                    if(sel.contains(opt.id())) {
                        sel.remove(opt.id());
                        if (opt.isFlag()) {
                            // убираем флаг из assignedFlagIds только если нигде не используется
                            boolean stillUsed = teamRows.stream().anyMatch(r ->
                                    r != popupTarget && r.spawnPointIds.contains(opt.id()));
                            if (!stillUsed) assignedFlagIds.remove(opt.id());
                        }
                    } else {
                        sel.add(opt.id());
                        // Selecting a flag assigns it; a plain point never touches
                        // assignedFlagIds.
                        if (opt.isFlag()) assignedFlagIds.add(opt.id());
                    }
                    return true;
                }
            }
        }
        // A click on empty popup space changes nothing, yet mouseClicked still reports it as
        // handled.
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx,double my,double sx,double sy){
        // sy is positive for wheel-up, so subtracting it moves toward the top; popup scrolls are
        // only floored here and clamped when drawn.
        if(popupTarget!=null){popupScroll=(int)Math.max(0,popupScroll-sy);return true;}
        if(showTeamPicker){teamPickerScroll=(int)Math.max(0,teamPickerScroll-sy);return true;}
        int listH=208,visible=listH/ROW_H;
        // The team list is clamped at both ends here; e.g. 12 rows with 9 visible cap teamScroll
        // at 3.
        teamScroll=(int)Math.max(0,Math.min(Math.max(0,teamRows.size()-visible),teamScroll-sy));
        return true;
    }

    // Параметры матча
    private void openParams() {
        // Stashes the text values before the switch, because coming back through setScreen(this)
        // runs init again and builds new boxes.
        savedName=nameBox.getValue(); savedDesc=descBox.getValue();
        savedScore=scoreBox.getValue(); savedTimer=timerBox.getValue();
        // The maps and flag set are passed by reference, and the callback reopens this same
        // instance, so team rows and toggles are kept.
        minecraft.setScreen(new MatchParametersScreen(
                availableTeams, kitGroups, availableFlags, availableShops,
                teamKitGroups, teamShops, assignedFlagIds,
                () -> minecraft.setScreen(this)));
    }
    // Сохранение
    private void save() {
        // A blank name stops the save silently and the screen stays open.
        String name=nameBox.getValue().trim();
        if(name.isEmpty()) return;
        // e.g. a timer of "0" or "-5" becomes 1, while "abc" or "" falls back to 300.
        int timer=parseIntSafe(timerBox.getValue(),300);
        int defaultScore=parseIntSafe(scoreBox.getValue(),100);

        List<C2SSaveMatch.TeamSlotData> slots=new ArrayList<>();
        for(TeamRow row:teamRows){
            // Point lists are copied so the packet does not share the rows' lists; every slot
            // carries the one scoreBox value plus the team's kit group and shop if mapped.
            slots.add(new C2SSaveMatch.TeamSlotData(
                    row.team.teamId(), row.team.name(),
                    new ArrayList<>(row.lobbyPointIds),
                    new ArrayList<>(row.spawnPointIds),
                    new C2SSaveMatch.TeamExtras(
                            defaultScore,
                            Optional.ofNullable(teamKitGroups.get(row.team.teamId())),
                            Optional.ofNullable(teamShops.get(row.team.teamId()))
                    )
            ));
        }

        // The match id is present only when editing; the flag set goes out as a list in insertion
        // order.
        PacketDistributor.sendToServer(new C2SSaveMatch(
                existing.map(S2COpenCreateMatch.MatchData::id),
                name, descBox.getValue().trim(), timer,
                killScoreEnabled, oneLifeMode, slots, new ArrayList<>(assignedFlagIds)));
        // Closes right after sending, without waiting for any reply from the server.
        onClose();
    }

    /**
     * Parses the trimmed text and floors it at 1, returning def only when parsing fails; the
     * 6-character box limit keeps values within int range.
     */
    private int parseIntSafe(String s,int def){try{return Math.max(1,Integer.parseInt(s.trim()));}catch(NumberFormatException e){return def;}}
}
