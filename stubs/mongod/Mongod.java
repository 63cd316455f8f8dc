// Stand-in for mongod, which can't be had here: takes mongod's command line as flapdoodle gives it
// and serves the MongoDB wire protocol through mongo-java-server's H2 backend, storing in a file
// under --dbpath. Exits on the shutdown command, as mongod does when flapdoodle stops it.
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.h2.H2Backend;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.util.HashMap;
import java.util.Map;

public class Mongod {
	public static void main(String[] pArgs) {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i < pArgs.length; i++) {
			String[] option = pArgs[i].split("=", 2);
			options.put(option[0], option.length > 1 ? option[1]
					: i + 1 < pArgs.length && !pArgs[i + 1].startsWith("--") ? pArgs[++i] : "");
		}
		// Options other than --port, --dbpath and --bind_ip are ignored here, unlike mongod, which
		// applies them.
		String port = options.get("--port");
		H2Backend backend = new H2Backend(options.get("--dbpath") + "/mongod.mv") {
			@Override
			public Document handleCommand(Channel pChannel, String pDatabase, String pCommand, Document pQuery) {
				if (pCommand.equals("shutdown")) {
					close();
					System.exit(0);
				}
				return super.handleCommand(pChannel, pDatabase, pCommand, pQuery);
			}
		};
		new MongoServer(backend).bind(options.get("--bind_ip"), Integer.parseInt(port));
		System.out.println("MongoDB starting : pid=" + ProcessHandle.current().pid() + " port=" + port);
		System.out.println("waiting for connections on port " + port);
	}
}
