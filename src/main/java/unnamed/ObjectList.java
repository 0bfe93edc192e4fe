package unnamed;

public class ObjectList {
}
