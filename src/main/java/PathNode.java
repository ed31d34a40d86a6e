/**
 * A route waypoint: its point, action code, and the distance and duration startPath fills.
 */
public class PathNode
{
	public MovingPoint position;
	public int actionType;
	public int distance;
	public int duration;
	public final SimulationScreen owner;
	
	public PathNode(SimulationScreen owner, MovingPoint pos, int action) {
		this.owner = owner;
		position = pos;
		actionType = action;
	}
}
