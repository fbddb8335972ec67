/*
 * Draws a team panel split at DIVIDER_X into a team chat on the left and a member and join-request
 * list on the right, reading everything each frame from the client-side team, match, scoreboard
 * and flag state holders. No code here writes to those holders: the chat box and the leave, shop,
 * kick, role-star and accept controls each only send a packet to the server, so a change shows
 * once the holders are updated elsewhere. render computes layout and hover highlights, while
 * mouseClicked and mouseScrolled recompute the same row positions by hand to hit-test, so pixel
 * offsets in these methods must be changed together. Scroll offsets are fields that survive
 * refresh, which rebuilds the widgets.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.ClientFlagState;
import com.example.examplemod.client.ClientMatchScoreboardState;
import com.example.examplemod.client.ClientMatchState;
import com.example.examplemod.client.ClientTeamState;
import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.network.c2s.C2SAcceptRequestPacket;
import com.example.examplemod.network.c2s.C2SKickMemberPacket;
import com.example.examplemod.network.c2s.C2SLeaveTeamPacket;
import com.example.examplemod.network.c2s.C2SRequestPlayerShop;
import com.example.examplemod.network.c2s.C2SSetRolePacket;
import com.example.examplemod.network.c2s.C2STeamChatPacket;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CMatchScoreboardPacket;
import com.example.examplemod.network.s2c.S2CTeamPanelPacket;
import com.example.examplemod.team.TeamRole;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class TeamPanelScreen extends Screen {

    /**
     * Panel size in GUI pixels; the chat column takes DIVIDER_X of the W pixels and the member
     * column the remaining 120.
     */
    private static final int W            = 340;
    private static final int H            = 240;
    private static final int DIVIDER_X    = 220;
    /**
     * Height of one member or request row; render, click hit-testing and scrolling all divide
     * pixel heights by it, e.g. 100 / 22 gives 4 rows.
     */
    private static final int MEMBER_ROW_H = 22;

    /**
     * Height of the drawn input frame, smaller than the 30-pixel strip reserved under the chat.
     */
    private static final int CHAT_INPUT_H  = 22;
    private static final int CHAT_INPUT_Y_FROM_BOTTOM = 30; // высота резерва снизу под инпут

    private static final int COLOR_BG           = 0xE0101010;
    private static final int COLOR_BG_RIGHT     = 0xCC1A1A2E;
    private static final int COLOR_WHITE        = 0xFFFFFFFF;
    private static final int COLOR_GRAY         = 0xFF888888;
    private static final int COLOR_ORANGE       = 0xFFFF8800;
    private static final int COLOR_GREEN        = 0xFF22CC44;
    private static final int COLOR_RED          = 0xFFDD2222;
    private static final int COLOR_PINK         = 0xFFFF88BB;
    private static final int COLOR_DIVIDER      = 0xFF444444;
    private static final int COLOR_CHAT_MSG     = 0xFFCCCCCC;
    private static final int COLOR_COMMANDER    = 0xFFFFD700;
    private static final int COLOR_GOLD         = 0xFFFFAA00; // цвет ресурсов

    /**
     * Top-left corner of the centred panel, set in init; every other coordinate is an offset from
     * these.
     */
    private int leftX, topY;
    private EditBox chatInput;

    /**
     * Index of the first visible member and request; init does not reset them, so they persist
     * across refresh.
     */
    private int memberScrollOffset  = 0;
    private int requestScrollOffset = 0;

    private Button shopButton;
    private int hoveredMemberIdx = -1;

    public TeamPanelScreen() {
        super(Component.literal("Команда"));
    }

    @Override
    protected void init() {
        // Centres the panel, e.g. a 480-wide screen gives leftX = (480 - 340) / 2 = 70.
        leftX = (this.width  - W) / 2;
        topY  = (this.height - H) / 2;

        // Чат-инпут под левой частью
        int inputY = topY + H - CHAT_INPUT_Y_FROM_BOTTOM;
        // The box is borderless; render draws its dark background and outline behind it.
        chatInput = new EditBox(this.font, leftX + 6, inputY + 2, 188, 18,
                Component.literal("Сообщение"));
        chatInput.setMaxLength(256);
        chatInput.setHint(Component.literal("Написать в чат команды..."));
        chatInput.setBordered(false);
        chatInput.setTextColor(COLOR_WHITE);
        addRenderableWidget(chatInput);

        // Кнопка отправить
        addRenderableWidget(Button.builder(Component.literal("→"), btn -> sendChat())
                .bounds(leftX + DIVIDER_X - 22, inputY, 18, 20).build());

        // Кнопка выйти — внизу правой колонки
        addRenderableWidget(Button.builder(Component.literal("Выйти"), btn -> {
            // Leaving is requested from the server and the screen closes at once without waiting
            // for any reply.
            PacketDistributor.sendToServer(new C2SLeaveTeamPacket());
            assert minecraft != null;
            minecraft.setScreen(null);
        }).bounds(leftX + W - 52, topY + H - 24, 48, 18).build());

        // Placed just outside the panel's right edge; render resets its visibility and enabled
        // state every frame, so these initial values only hold until the first frame.
        shopButton = Button.builder(Component.literal("Магазин"), btn ->
                PacketDistributor.sendToServer(new C2SRequestPlayerShop()))
                .bounds(leftX + W + 4, topY + 120 - 10, 60, 20).build();
        shopButton.visible = false;
        shopButton.active  = false;
        addRenderableWidget(shopButton);

        setInitialFocus(chatInput);
    }

    /**
     * Returns true when the player stands within a flag owned by their team, measuring horizontal
     * distance only and ignoring height; the boundary counts as inside, e.g. a flag at x 0, z 0
     * with radius 5 and a player at x 3, z 4 gives distance 5 and matches. Unowned flags and an
     * unknown team never match.
     */
    private boolean isOnOwnFlag() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        UUID myTeamId = ClientMatchScoreboardState.getMyTeamId();
        if (myTeamId == null) return false;
        BlockPos playerPos = mc.player.blockPosition();
        for (S2CFlagStatesPacket.FlagState flag : ClientFlagState.getFlags()) {
            if (!flag.owningTeam().map(myTeamId::equals).orElse(false)) continue;
            BlockPos fp = flag.pos();
            double dx = playerPos.getX() - fp.getX();
            double dz = playerPos.getZ() - fp.getZ();
            if (Math.sqrt(dx * dx + dz * dz) <= flag.radius()) return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Shop is shown in the active phase and clickable only when also standing on an own flag.
        boolean isActive = ClientMatchState.getPhase() == ActiveMatch.Phase.ACTIVE;
        shopButton.visible = isActive;
        shopButton.active  = isActive && isOnOwnFlag();

        // Background, right-column tint, outline and divider come first so text and widgets land
        // on top.
        g.fill(leftX, topY, leftX + W, topY + H, 0xFF1A1A1A);
        g.fill(leftX + DIVIDER_X, topY, leftX + W, topY + H, COLOR_BG_RIGHT);
        g.renderOutline(leftX, topY, W, H, COLOR_WHITE);
        g.fill(leftX + DIVIDER_X, topY, leftX + DIVIDER_X + 1, topY + H, COLOR_DIVIDER);

        // Название команды
        String teamName = ClientTeamState.getTeamName();
        if (teamName != null)
            g.drawString(font, teamName, leftX + 4, topY + 4, COLOR_ORANGE, false);

        // Разделитель над чат-инпутом
        int chatInputY = topY + H - CHAT_INPUT_Y_FROM_BOTTOM;
        // One-pixel line just above the input strip, separating chat history from the input.
        g.fill(leftX + 2, chatInputY - 2, leftX + DIVIDER_X - 2, chatInputY - 1, COLOR_DIVIDER);

        // Фон чат-инпута
        g.fill(leftX + 4, chatInputY, leftX + DIVIDER_X - 24, chatInputY + CHAT_INPUT_H, 0xFF0D0D0D);
        // Frame width DIVIDER_X - 28 ends at DIVIDER_X - 24, short of the send button placed at
        // DIVIDER_X - 22.
        g.renderOutline(leftX + 4, chatInputY, DIVIDER_X - 28, CHAT_INPUT_H, 0xFF444444);

        renderChat(g, mouseX, mouseY);
        renderMembersPanel(g, mouseX, mouseY);

        // Called last so the buttons and chat box paint over the hand-drawn panel.
        super.render(g, mouseX, mouseY, delta);
    }

    /**
     * Rebuilds the wrapped chat lines from the full message list on every frame and draws only the
     * newest lines that fit between the title and the input strip; older lines drop out of view,
     * and the chat has no scrolling.
     */
    private void renderChat(GuiGraphics g, int mouseX, int mouseY) {
        /** Строка для отрисовки — текст уже нарезан, цвет задан заранее */
        record RenderLine(String text, int color, int x, String headerText, int headerColor) {
            /**
             * Continuation line: no header text, so isHeader is false.
             */
            static RenderLine simple(String text, int color, int x) {
                return new RenderLine(text, color, x, null, 0);
            }
            /**
             * First line of a message: the coloured sender header is drawn, then the body right
             * after it in the message colour.
             */
            static RenderLine header(String header, int nameColor, String body, int x) {
                return new RenderLine(body, COLOR_CHAT_MSG, x, header, nameColor);
            }

            boolean isHeader() {
                return headerText != null;
            }
        }

        List<ClientTeamState.ChatMessage> messages = ClientTeamState.getChatMessages();
        int chatX     = leftX + 4;
        int chatWidth = DIVIDER_X - 8;
        int chatAreaTop    = topY + 16;
        int chatAreaBottom = topY + H - CHAT_INPUT_Y_FROM_BOTTOM - 6;
        int lineH = font.lineHeight + 2;
        final int indent = 8; // отступ продолжения

        // Предварительный проход — разбиваем все сообщения на RenderLine
        List<RenderLine> renderLines = new ArrayList<>();

        for (ClientTeamState.ChatMessage msg : messages) {
            // The switch covers every role, so a new role needs its own case here and in
            // renderMemberRow.
            int nameColor = switch (msg.role()) {
                case CREATOR   -> COLOR_ORANGE;
                case COMMANDER -> COLOR_COMMANDER;
                case MEMBER    -> COLOR_GREEN;
            };

            String header = msg.role().getPrefix() + msg.sender() + ": ";
            int headerW   = font.width(header);
            // The first line only gets the width left after the header, e.g. with chatWidth 212
            // and a 60-pixel header, 152 pixels remain for the body.
            int msgWidth  = chatWidth - headerW;

            // Первая часть под сообщение (после шапки)
            String firstPart = font.plainSubstrByWidth(msg.message(), msgWidth);
            renderLines.add(RenderLine.header(header, nameColor, firstPart, chatX));

            // Остатки
            String rest = msg.message().substring(firstPart.length());
            // Wraps the remainder into continuation lines indented by 8 pixels, each 204 pixels
            // wide; the break ends the loop when not even one character fits, which would
            // otherwise leave rest unchanged forever.
            while (!rest.isEmpty()) {
                String chunk = font.plainSubstrByWidth(rest, chatWidth - indent);
                renderLines.add(RenderLine.simple(chunk, COLOR_CHAT_MSG, chatX + indent));
                rest = rest.substring(chunk.length());
                if (chunk.isEmpty()) break; // защита от бесконечного цикла
            }
        }

        // Берём только то что влезает — с самого конца
        int maxLines = (chatAreaBottom - chatAreaTop) / lineH;
        // maxLines is 188 / lineH, e.g. 17 lines with a 9-pixel font; start skips the oldest lines
        // so the newest message sits at the bottom.
        int start    = Math.max(0, renderLines.size() - maxLines);

        for (int i = start; i < renderLines.size(); i++) {
            RenderLine line = renderLines.get(i);
            int y = chatAreaTop + (i - start) * lineH;

            if (line.isHeader()) {
                // Шапка — ник цветной, текст сообщения следом
                int headerEndX = line.x() + font.width(line.headerText());
                g.drawString(font, line.headerText(), line.x(), y, line.headerColor(), false);
                g.drawString(font, line.text(), headerEndX, y, line.color(), false);
            } else {
                g.drawString(font, line.text(), line.x(), y, line.color(), false);
            }
        }
    }

    /**
     * Lays out the right column top to bottom: an optional resources line, the member list from
     * memberScrollOffset, and for roles that can accept requests a request list fixed at topY +
     * 120. The running y offset here is reproduced in mouseClicked.
     */
    private void renderMembersPanel(GuiGraphics g, int mouseX, int mouseY) {
        int panelX = leftX + DIVIDER_X + 4;
        int panelW = W - DIVIDER_X - 8;
        int y      = topY + 4;

        // Ресурсы команды — показываем только во время активного матча
        if (ClientMatchState.getPhase() == ActiveMatch.Phase.ACTIVE) {
            // Resources show only in the active phase and when above zero; the line plus divider
            // push the list down by lineHeight + 5.
            S2CMatchScoreboardPacket.TeamEntry myTeam = ClientMatchScoreboardState.getMyTeam();
            if (myTeam != null && myTeam.resources() > 0) {
                String resText = "§6Ресурсы: " + myTeam.resources() + " ₽";
                g.drawString(font, resText, panelX, y, COLOR_GOLD, false);
                y += font.lineHeight + 3;
                g.fill(panelX, y, panelX + panelW, y + 1, COLOR_DIVIDER);
                y += 2;
            }
        }


        List<S2CTeamPanelPacket.MemberEntry> members = ClientTeamState.getMembers();
        // isCommander means the role may accept requests, which reserves the lower half for
        // requests; only the creator gets kick and role buttons.
        boolean isCommander = ClientTeamState.getMyRole() != null && ClientTeamState.getMyRole().canAcceptRequests();
        boolean isCreator   = ClientTeamState.getMyRole() == TeamRole.CREATOR;

        g.drawString(font, "Участники:", panelX, y, COLOR_WHITE, false);
        y += 12;

        // With a request section the list is capped at 100 pixels, 4 rows, so it ends before topY
        // + 120; otherwise it uses 190 pixels, 8 rows.
        int membersAreaH = isCommander ? (120 - 20) : (H - 50);
        int visibleMembers = membersAreaH / MEMBER_ROW_H;
        int start = memberScrollOffset;
        // end is clamped to the list size, so an offset near the end shows fewer rows instead of
        // reading past the list.
        int end   = Math.min(start + visibleMembers, members.size());

        for (int i = start; i < end; i++) {
            S2CTeamPanelPacket.MemberEntry m = members.get(i);
            int rowY = y + (i - start) * MEMBER_ROW_H;
            renderMemberRow(g, m, panelX, rowY, panelW, mouseX, mouseY, isCreator, i);
        }

        // The arrow hint appears whenever members outnumber rows, whatever the scroll position.
        if (members.size() > visibleMembers) {
            g.drawString(font, "↕", panelX + panelW - 8, y + membersAreaH / 2, COLOR_GRAY, false);
        }

        if (!isCommander) return;

        // The request section starts at a fixed y, unaffected by the resources line; its rows
        // begin 12 pixels lower, at topY + 137, as mouseClicked assumes.
        int reqY = topY + 120 + 5;
        g.fill(panelX, reqY - 4, panelX + panelW, reqY - 3, COLOR_DIVIDER);
        g.drawString(font, "Заявки:", panelX, reqY, COLOR_ORANGE, false);
        reqY += 12;

        List<S2CTeamPanelPacket.RequestEntry> requests = ClientTeamState.getRequests();
        if (requests.isEmpty()) {
            g.drawString(font, "Нет заявок", panelX + 4, reqY, COLOR_GRAY, false);
        } else {
            // (240 - 137 - 30) / 22 gives 3 visible request rows.
            int reqVisibleRows = (H - (reqY - topY) - 30) / MEMBER_ROW_H;
            int rStart = requestScrollOffset;
            int rEnd   = Math.min(rStart + reqVisibleRows, requests.size());
            for (int i = rStart; i < rEnd; i++) {
                S2CTeamPanelPacket.RequestEntry req = requests.get(i);
                int rowY = reqY + (i - rStart) * MEMBER_ROW_H;
                renderRequestRow(g, req, panelX, rowY, panelW, mouseX, mouseY);
            }
        }
    }

    /**
     * Online members get a face and a role colour; offline ones are grey. canKick gates both
     * action buttons, which are skipped for the viewer's own row and for the creator, the same
     * rows mouseClicked skips.
     */
    private void renderMemberRow(GuiGraphics g, S2CTeamPanelPacket.MemberEntry m,
                                 int x, int y, int w, int mouseX, int mouseY,
                                 boolean canKick, int idx) {
        int faceSize = 14;
        int nameY = y + (MEMBER_ROW_H - font.lineHeight) / 2;

        if (m.online()) {
            renderPlayerFace(g, m.uuid(), x, y + (MEMBER_ROW_H - faceSize) / 2, faceSize);
            int nameColor = switch (m.role()) {
                case CREATOR   -> COLOR_ORANGE;
                case COMMANDER -> COLOR_COMMANDER;
                case MEMBER    -> COLOR_WHITE;
            };
            g.drawString(font, m.role().getPrefix() + m.name(), x + faceSize + 3, nameY, nameColor, false);
        } else {
            g.drawString(font, m.role().getPrefix() + m.name(), x + faceSize + 3, nameY, COLOR_GRAY, false);
        }

        if (!canKick) return;
        if (m.uuid().equals(ClientTeamState.getMyUUID())) return;
        if (m.role() == TeamRole.CREATOR) return;

        // Кнопка кика
        int kickX = x + w - 14;
        int kickY = y + 6;
        boolean kickHovered = mouseX >= kickX && mouseX < kickX + 12 && mouseY >= kickY && mouseY < kickY + 10;
        g.renderOutline(kickX, kickY, 12, 10, kickHovered ? COLOR_RED : COLOR_GRAY);
        g.drawCenteredString(font, "✕", kickX + 6, kickY + 1, kickHovered ? COLOR_RED : COLOR_GRAY);

        // Кнопка повышения
        int starX = kickX - 14;
        int starY = kickY;
        boolean isCommander = m.role() == TeamRole.COMMANDER;
        boolean starHovered = mouseX >= starX && mouseX < starX + 12
                && mouseY >= starY && mouseY < starY + 10;
        // A commander's star stays gold and filled; for others it turns gold only while hovered.
        int starColor = isCommander ? COLOR_COMMANDER : (starHovered ? COLOR_COMMANDER : COLOR_GRAY);
        g.renderOutline(starX, starY, 12, 10, starColor);
        g.drawCenteredString(font, isCommander ? "★" : "☆", starX + 6, starY + 1, starColor);
    }

    /**
     * Draws an applicant's face, name and an accept box in the same right-edge spot as a member's
     * kick box.
     */
    private void renderRequestRow(GuiGraphics g, S2CTeamPanelPacket.RequestEntry req,
                                  int x, int y, int w, int mouseX, int mouseY) {
        int faceSize = 14;
        renderPlayerFace(g, req.uuid(), x, y + (MEMBER_ROW_H - faceSize) / 2, faceSize);
        g.drawString(font, req.name(), x + faceSize + 3,
                y + (MEMBER_ROW_H - font.lineHeight) / 2, COLOR_WHITE, false);

        int acceptX = x + w - 14;
        int acceptY = y + 6;
        boolean hovered = mouseX >= acceptX && mouseX < acceptX + 12
                && mouseY >= acceptY && mouseY < acceptY + 10;
        g.renderOutline(acceptX, acceptY, 12, 10, hovered ? COLOR_GREEN : COLOR_GRAY);
        g.drawCenteredString(font, "✓", acceptX + 6, acceptY + 1, hovered ? COLOR_GREEN : COLOR_GRAY);
    }

    /**
     * Handles left clicks only, recomputing render's geometry independently. Member buttons are
     * tested only for the creator, always over 4 rows; accept boxes are tested for any role that
     * can accept requests. A hit sends one packet and consumes the click; otherwise the click goes
     * to the widgets through super.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            if (ClientTeamState.getMyRole() == TeamRole.CREATOR) {
                List<S2CTeamPanelPacket.MemberEntry> members = ClientTeamState.getMembers();
                int panelX = leftX + DIVIDER_X + 4;
                int panelW = W - DIVIDER_X - 8;
                // topY + 16 equals render's topY + 4 plus the 12-pixel heading.
                int y = topY + 16;
                // Сдвиг под строку ресурсов, как в renderMembersPanel
                if (ClientMatchState.getPhase() == ActiveMatch.Phase.ACTIVE) {
                    S2CMatchScoreboardPacket.TeamEntry myTeam = ClientMatchScoreboardState.getMyTeam();
                    if (myTeam != null && myTeam.resources() > 0) y += font.lineHeight + 3 + 2;
                }
                int membersAreaH = 120 - 20;
                int visibleMembers = membersAreaH / MEMBER_ROW_H;
                int start = memberScrollOffset;
                int end   = Math.min(start + visibleMembers, members.size());

                for (int i = start; i < end; i++) {
                    S2CTeamPanelPacket.MemberEntry m = members.get(i);
                    // The same rows are skipped as in renderMemberRow, so no undrawn button can be
                    // clicked.
                    if (m.role() == TeamRole.CREATOR || m.uuid().equals(ClientTeamState.getMyUUID())) continue;
                    int rowY = y + (i - start) * MEMBER_ROW_H;

                    // Кнопка кика
                    int kickX = panelX + panelW - 14;
                    int kickY = rowY + 6;
                    if (mx >= kickX && mx < kickX + 12 && my >= kickY && my < kickY + 10) {
                        PacketDistributor.sendToServer(new C2SKickMemberPacket(m.uuid()));
                        return true;
                    }
                    // Кнопка звезды
                    int starX = kickX - 14;
                    int starY = kickY;
                    if (mx >= starX && mx < starX + 12 && my >= starY && my < starY + 10) {
                        // The star toggles: a commander is demoted, anyone else promoted.
                        boolean promote = m.role() != TeamRole.COMMANDER;
                        PacketDistributor.sendToServer(new C2SSetRolePacket(m.uuid(), promote));
                        return true;
                    }
                }
            }

            if (ClientTeamState.getMyRole() != null && ClientTeamState.getMyRole().canAcceptRequests()) {
                List<S2CTeamPanelPacket.RequestEntry> requests = ClientTeamState.getRequests();
                int panelX = leftX + DIVIDER_X + 4;
                int panelW = W - DIVIDER_X - 8;
                // topY + 120 + 5 + 12, where render starts drawing request rows.
                int reqY   = topY + 120 + 17;
                int reqVisibleRows = (H - (reqY - topY) - 30) / MEMBER_ROW_H;
                int rStart = requestScrollOffset;
                int rEnd   = Math.min(rStart + reqVisibleRows, requests.size());
                for (int i = rStart; i < rEnd; i++) {
                    S2CTeamPanelPacket.RequestEntry req = requests.get(i);
                    int rowY = reqY + (i - rStart) * MEMBER_ROW_H;
                    int acceptX = panelX + panelW - 14;
                    int acceptY = rowY + 6;
                    if (mx >= acceptX && mx < acceptX + 12 && my >= acceptY && my < acceptY + 10) {
                        PacketDistributor.sendToServer(new C2SAcceptRequestPacket(req.uuid()));
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Scrolling anywhere over the right column moves the member list above topY + 120 and the
     * request list below it; over the chat it falls through to super.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        int panelX = leftX + DIVIDER_X;
        if (mx > panelX) {
            List<S2CTeamPanelPacket.MemberEntry> members = ClientTeamState.getMembers();
            int membersAreaH = 120 - 20;
            int visibleMembers = membersAreaH / MEMBER_ROW_H;
            // Scrolling up gives positive sy and lowers the offset; the result is clamped to
            // 0..size - 4, e.g. with 6 members, offset 2 and sy -1 stays at 2. The int cast
            // truncates fractional deltas, so 0 - (-0.5) stays 0.
            if (my < topY + 120) {
                // Скролл участников
                memberScrollOffset = (int) Math.max(0,
                        Math.min(Math.max(0, members.size() - visibleMembers), memberScrollOffset - sy));
            } else {
                // Скролл заявок
                List<S2CTeamPanelPacket.RequestEntry> requests = ClientTeamState.getRequests();
                // (240 - 30 - 137) / 22 gives 3 rows, the same count render uses; the floor of 1
                // keeps at least one row counted.
                int reqVisibleRows = Math.max(1, (H - 30 - 120 - 17) / MEMBER_ROW_H); // как при отрисовке: заявки с topY + 137
                requestScrollOffset = (int) Math.max(0,
                        Math.min(Math.max(0, requests.size() - reqVisibleRows), requestScrollOffset - sy));
            }
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    /**
     * Enter on either keyboard sends chat only while the chat box has focus; other keys go to the
     * default screen handling.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && chatInput.isFocused()) {
            sendChat();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Whitespace-only input is ignored and left in the box; the box is cleared only after a
     * message is sent.
     */
    private void sendChat() {
        String msg = chatInput.getValue().trim();
        if (!msg.isEmpty()) {
            PacketDistributor.sendToServer(new C2STeamChatPacket(msg));
            chatInput.setValue("");
        }
    }

    /**
     * Rebuilds every widget and recentres the panel by rerunning init; the chat box is a new
     * instance, so unsent text is lost, while scroll offsets are kept.
     */
    public void refresh() {
        clearWidgets();
        init();
    }

    /** Обновляет только чат */
    public void refreshChat() {
        // Чат перерисовывается каждый кадр в render(), дополнительного действия не нужно.
    }

    /**
     * Uses the skin of the player entity only when that player is loaded in the client level;
     * otherwise the missing texture is drawn.
     */
    private void renderPlayerFace(GuiGraphics g, UUID uuid, int x, int y, int size) {
        Minecraft mc = Minecraft.getInstance();
        ResourceLocation skin = null;

        if (mc.level != null) {
            Player player = mc.level.getPlayerByUUID(uuid);
            if (player instanceof AbstractClientPlayer acp) {
                skin = acp.getSkin().texture();
            }
        }

        if (skin == null) {
            skin = MissingTextureAtlasSprite.getLocation();
        }

        // Scales the 8 by 8 face region of the 64 by 64 skin to size, then draws the overlay
        // region at 40, 8 over it.
        g.blit(skin, x, y, size, size, 8, 8, 8, 8, 64, 64);
        g.blit(skin, x, y, size, size, 40, 8, 8, 8, 64, 64);
    }

    /**
     * Empty so no default backdrop is drawn behind the panel; with isPauseScreen false the game
     * keeps running while it is open.
     */
    @Override public void renderBackground(GuiGraphics g, int x, int y, float delta) {}
    @Override public boolean isPauseScreen() { return false; }
}
