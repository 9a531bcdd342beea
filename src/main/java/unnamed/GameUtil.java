package unnamed;

/** Engine 的另一个名字: 成员都来自 Engine */
public final class GameUtil extends Engine {
}
