package com.dordator.dineserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.dordator.dineserve.data.ConversionModel;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.RecipeIngredient;
import com.dordator.dineserve.data.Unit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.MessagesServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** Prices and conversions, the messages reader, UUIDs. */
@RunWith(RobolectricTestRunner.class)
public class PricesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each unit carries how many grams one of it weighs: 240 for the cup, 1000 for the kg.
     */
    private final Unit cup = new Unit(Unit.CUP_ID, "cup", 240.0);
    private final Unit kg = new Unit(Unit.KG_ID, "kg", 1000.0);

    @Test
    public void amountsAndPricesConvertBetweenUnitsAndGrams() {
        // 2 cups × 240 = 480 g; 500 g / 1000 = 0.5 kg; 3.49 per kg / 1000 = 0.00349 per gram.
        assertEquals(480.0, ConversionModel.getGramsFromAmount(2, cup), 0);
        assertEquals(0.5, ConversionModel.getAmountFromGrams(500, kg), 0);
        assertEquals(0.00349, ConversionModel.convertToBasePrice(3.49, kg), 1e-12);
        Ingredient flour = new Ingredient("Flour", null, Unit.KG_ID, 0.002);
        // Flour costs 0.002 per gram: 0.002 × 1000 = 2.0 per kg, and 250 g × 0.002 = 0.5.
        assertEquals(2.0, ConversionModel.getPriceFromIngredientGramsToUnit(flour, kg), 0);
        assertEquals(0.5, ConversionModel.getPriceForIngredientAndAmount(flour, 250, context), 0);
    }

    @Test
    public void aRecipeLineIsPricedFromItsOwnIngredient() {
        // line 1 of the sample recipe, here holding 500 g of Salt (ingredient 6, 3.49 per kg)
        RecipeIngredient line = new RecipeIngredient(1, 6, 1, 500.0, Unit.G_ID);
        // The price is taken from ingredient 6 as stored in the database: 500 g × 0.00349 per gram
        // = 1.745.
        assertEquals(1.745, ConversionModel.getPriceForRecipeIngredient(line, context), 1e-9);
    }

    @Test(expected = ArithmeticException.class)
    public void aUnitWithoutAnAmountCannotConvert() {
        // A Unit built without a gram amount cannot be converted, and the test expects an
        // ArithmeticException.
        ConversionModel.getAmountFromGrams(5, new Unit(1, "pinch"));
    }

    @Test
    public void messagesComeFromTheServerAndAnythingElseGivesNone() throws Exception {
        File messages = File.createTempFile("messages", ".json");
        Files.writeString(messages.toPath(), "[{\"text\":\"Soup of the day: gazpacho\"},{\"text\":\"Closed Monday\"}]");
        // The server listens on a port just found free, and the reader finds it through the
        // dineserve.messages.url system property.
        int port = freePort();
        MessagesServer.main(new String[] {String.valueOf(port), messages.getPath()});
        System.setProperty("dineserve.messages.url", "http://127.0.0.1:" + port + "/messages");
        JSONArray read = new JavaHttpUrlConnectionReader().JavaHttpUrlConnectionReader();
        assertEquals(2, read.length());
        assertEquals("Closed Monday", read.getJSONObject(1).getString("text"));

        // The server rereads the file on every request, so the next read gets a body that is not
        // JSON, and the reader gives an empty array.
        Files.writeString(messages.toPath(), "<html>maintenance</html>");
        assertEquals(0, new JavaHttpUrlConnectionReader().JavaHttpUrlConnectionReader().length());

        // A second free port has nothing listening on it, so the connection fails and the reader
        // again gives an empty array.
        System.setProperty("dineserve.messages.url", "http://127.0.0.1:" + freePort() + "/messages");
        assertEquals(0, new JavaHttpUrlConnectionReader().JavaHttpUrlConnectionReader().length());
        // Clears the property so that later tests do not reach this server.
        System.clearProperty("dineserve.messages.url");
    }

    @Test
    public void uuidsAreNewEachTime() {
        String first = UUIDGenerator.generateUUIDString();
        // 36 is the length of a UUID's standard text form: 32 hex digits and four hyphens.
        assertEquals(36, first.length());
        assertNotEquals(first, UUIDGenerator.generateUUIDString());
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket closes on return so the
        // server can take that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
