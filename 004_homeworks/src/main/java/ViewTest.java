/**
 * Declares an empty public class with no fields, methods or tests.
 */
public class ViewTest {

}
