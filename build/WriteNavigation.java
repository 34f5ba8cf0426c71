import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;

import org.yaml.snakeyaml.Yaml;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.util.LinkedHashMap;

/**
 * Writes the navigation map: reads the readable map (navigation.yml, route pattern -> options) and
 * writes it with Kryo as the LinkedHashMap that AppRouter.loadSync reads (asset navigation.kryo).
 * Run by build/link-resources.sh: java -cp TOOLS WriteNavigation.java IN.yml OUT.kryo
 */
public class WriteNavigation {

	public static void main(String[] args) throws Exception {
		LinkedHashMap<?, ?> map;
		try (Reader in = new FileReader(args[0])) {
			// SnakeYAML builds mappings as LinkedHashMap, so routes keep their order from the YAML
			// file.
			map = new Yaml().loadAs(in, LinkedHashMap.class);
		}
		try (Output out = new Output(new FileOutputStream(args[1]))) {
			// writeObject stores no class name, so the reader has to ask Kryo for LinkedHashMap
			// itself.
			new Kryo().writeObject(out, map);
		}
		System.out.println("navigation: " + map.size() + " routes written to " + args[1]);
	}
}
