/*
 * Checks start-up pieces in isolation, without running the game loop. It covers save-file creation
 * and version migration through isGameReady, the texture table parser reached by reflection,
 * MenuScreen's start-up states when the preload builds no sprite, and the node tree's collect,
 * sort and draw pass. saveFile builds the 45-byte image the save test compares against. Each test
 * sets the static state it relies on in AbstractActivity, delusionvoice and NodePool itself.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start's save data job and the rules the start rests on, without booting the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StartRulesTest {

    /**
     * Puts the version's bytes at the start, byte12 truncated to its low 8 bits at index 12 and 2
     * at index 20, with zeros elsewhere; saveFile("1.0.0", 50) holds "1.0.0" in bytes 0 to 4, 50
     * at 12 and 2 at 20.
     */
    private static byte[] saveFile(String version, int byte12) {
        byte[] b = new byte[45];
        System.arraycopy(version.getBytes(), 0, b, 0, version.length());
        b[12] = (byte) byte12;
        b[20] = 2;
        return b;
    }

    @Test
    public void saveDataDefaultsMigrationAndKept() throws Exception {
        Robolectric.buildActivity(delusionvoice.class).create();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "delusionvoice.sav");

        // Missing: created with the defaults.
        file.delete();
        AbstractActivity.instance.isGameReady();
        byte[] expected = saveFile("1.0.0", 50);
        // The defaults differ from saveFile("1.0.0", 50) only in byte 17, which is 30, and byte
        // 20, which is 0.
        expected[17] = 30;
        expected[20] = 0;
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));

        // Another version: the version is rewritten, the settings read are kept.
        Files.write(file.toPath(), saveFile("0.9", 77));
        AbstractActivity.instance.isGameReady();
        // Migration keeps byte 12 at 77 and byte 20 at 2 and only rewrites the version.
        assertArrayEquals(saveFile("1.0.0", 77), Files.readAllBytes(file.toPath()));

        // The current version: read, and the file left as it is.
        Files.write(file.toPath(), saveFile("1.0.0", 66));
        // An old modification time that is unchanged after the call shows the file was not written
        // again.
        file.setLastModified(1000000000L);
        AbstractActivity.instance.isGameReady();
        assertEquals(1000000000L, file.lastModified());
        assertEquals(66, delusionvoice.saveData.bytes[12]);
        assertEquals(2, delusionvoice.saveData.bytes[20]);
    }

    @Test
    public void textureTableRepeatedKeyReplacesAndFieldsLandInPlace() throws Exception {
        GameFramework game = new GameFramework(RuntimeEnvironment.getApplication());
        game.textureInfos = new HashMap();
        // After the leading 3, each group is a key followed by 8 fields; key 7 appears twice, so
        // its second set of fields replaces the first and only keys 7 and 9 remain.
        int[] v = { 3, 7, 1, 1, 1, 1, 1, 1, 1, 1, 9, 2, 5, 640, 960, 0, 0, 640, 960,
            7, 31, 65535, 60000, 4, -3, -5, 300, -2 };
        // Each value is written little-endian as low byte then high byte, so -3 becomes 0xFD,
        // 0xFF.
        byte[] data = new byte[v.length * 2];
        for (int i = 0; i < v.length; i++) {
            data[2 * i] = (byte) v[i];
            data[2 * i + 1] = (byte) (v[i] >> 8);
        }
        Method parse = GameFramework.class.getDeclaredMethod("parseTextureTable", byte[].class);
        parse.setAccessible(true);
        parse.invoke(game, data);

        assertEquals(2, game.textureInfos.size());
        TextureInfo a = (TextureInfo) game.textureInfos.get(7);
        // textureId, boundsIndex and width come back unsigned (65535 and 60000 stay as they are),
        // while -3, -5 and -2 in the texture fields come back negative.
        assertArrayEquals(new int[] { 31, 65535, 60000, 4, -3, -5, 300, -2 }, new int[] { a.textureId,
            a.boundsIndex, a.width, a.height, a.texLeft, a.texTop, a.texRight, a.texBottom });
        TextureInfo b = (TextureInfo) game.textureInfos.get(9);
        assertArrayEquals(new int[] { 2, 5, 640, 960, 0, 0, 640, 960 }, new int[] { b.textureId,
            b.boundsIndex, b.width, b.height, b.texLeft, b.texTop, b.texRight, b.texBottom });
    }

    @Test
    public void menuStartUpMovesOnWhenThePreloadBuildsNoSprite() {
        // The preload starts before the texture table is read, so no sprite is built.
        AbstractActivity.gameFramework = new GameFramework(RuntimeEnvironment.getApplication());
        AbstractActivity.sprites = new Sprite[91];
        MenuScreen menu = new MenuScreen();
        // runStateMachine is stepped until the state leaves 0 and 1, with Thread.yield letting
        // other threads run between steps; it must then be at 20.
        do {
            menu.runStateMachine();
            Thread.yield();
        } while (menu.state <= 1);
        assertEquals(20, menu.state);
        assertNull(menu.getChild(131072)); // no EndScreen
    }

    @Test
    public void treeCollectsLiveNodesAndSortsByOrder() {
        NodePool root = new NodePool();
        List<TreeNode> drawn = new ArrayList<>();
        // Nodes 7 to 16 go straight under root, n1 holds n2 and n3, and n4 holds n5; n3, n4 and n6
        // stay undrawn, leaving 14 orders that sort to the asserted list.
        int[] orders = { 5, -2, 5, 9, 0, -7, -9, 3, 3, -1, 8, 0, 2, -5, 7, 1, 3 };
        TreeNode[] n = new TreeNode[orders.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = new TreeNode(i) {
                @Override
                protected void onDraw() {
                    drawn.add(this);
                }
            };
            n[i].setOrder(orders[i]);
            if (i > 6) root.addChild(n[i]);
        }
        root.addChild(n[0]);
        root.addChild(n[1]);
        n[1].addChild(n[2]);
        n[1].addChild(n[3]);
        root.addChild(n[4]);
        n[4].addChild(n[5]);
        n[4].setFlags(1);  // not drawn itself, its child is
        NodePool.dirty = false;
        root.update();
        root.update();
        assertTrue(NodePool.dirty);
        n[3].markDirty();
        n[3].resume();  // stays dirty: dropped at the next collect
        n[1].addChild(n[6]);  // not yet ticked: not drawn

        // As GameFramework.onDrawFrame rebuilds the draw order.
        NodePool.poolTop = 0;
        for (Object child : root.children.values()) ((TreeNode) child).collect();
        root.quickSort(0, NodePool.poolTop - 1);
        for (int i = 0; i < NodePool.poolTop; i++) NodePool.pool[i].draw();

        List<Integer> drawnOrders = new ArrayList<>();
        for (TreeNode t : drawn) drawnOrders.add(t.order);
        assertEquals(Arrays.asList(-7, -5, -2, -1, 0, 1, 2, 3, 3, 3, 5, 5, 7, 8), drawnOrders);
        assertTrue(drawn.containsAll(Arrays.asList(n[0], n[1], n[2], n[5])));
        assertFalse(n[1].children.containsKey(3));
    }
}
