package cn.calnolor.move.tool.csj;

/**
 * Per-ad record of a reward video's advanced (staged) rewards; RewardTool starts a fresh one for
 * each loaded ad. The reward ads here give one plain reward, so it holds nothing yet.
 */
public class RewardAdvancedInfo {
}
