package unnamed;

public class MergeRecipe {
}
