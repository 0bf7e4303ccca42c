package org.taltevik.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Command list holder containing set of commands to execute and 
 * filtering iterators over them
 *
 */
public class CommandList {
	/**
	 * Insertion order is kept, so every iterator yields commands in the order they were added.
	 */
	private final List<Command> commands = new ArrayList<Command>();
	
	public void add(Command command) {
		commands.add(command);
	}
	
	public Iterator<Command> getDownloadSizeCommandsIterator() {
		return new DownloadSizeCommandsIterator(commands);
	}

	public Iterator<Command> getNoModificatingCommandsIterator() {
		return new NoModificatingCommandsIterator(commands);
	}
	
	public Iterator<Command> getModificatingCommandsIterator() {
		return new ModificatingCommandsIterator(commands);
	}
	
	/**
	 * {@link Iterator} which accepts all {@link DBModificatorCommand} commands.
	 *
	 */
	public static class ModificatingCommandsIterator implements Iterator<Command> {
		
		private final Iterator<Command> internalIterator;
		private Command bufferedCommand;
		
		public ModificatingCommandsIterator(List<Command> commands) {
			internalIterator = commands.iterator();
		}
		
		/**
		 * 
		 * @param command
		 * @return true if iterator should return this command
		 */
		protected boolean acceptCommad(Command command) {
			return command instanceof DBModificatorCommand;
		}

		@Override
		public boolean hasNext() {
			// The command accepted by the last hasNext is held here, so repeated hasNext calls do
			// not skip elements.
			if (bufferedCommand != null) {
				return true;
			}
			// store next
			while (internalIterator.hasNext()) {
				// Rejected commands are consumed.
				bufferedCommand = internalIterator.next();

				if (acceptCommad(bufferedCommand)) {
					return true;
				}
			}

			bufferedCommand = null;
			return false;
		}

		@Override
		public Command next() {
			// next only returns a command that hasNext buffered, so calling next without hasNext
			// throws.
			if (bufferedCommand == null) {
				throw new IllegalStateException("CommandIterator - call hasNext first!!!");
			}
			
			Command response = bufferedCommand;
			// The buffer is cleared so that the next hasNext advances.
			bufferedCommand = null;
			return response;
		}
		
		@Override
		public void remove() {
			internalIterator.remove();
		}
	}
	
	/**
	 * Iterator which accepts all not {@link DBModificatorCommand},
	 * so does accept all not modificating command
	 */
	public static class NoModificatingCommandsIterator extends ModificatingCommandsIterator {

		public NoModificatingCommandsIterator(List<Command> commands) {
			super(commands);
		}
		
		@Override
		protected boolean acceptCommad(Command command) {
			// This accepts exactly the commands that the parent iterator rejects.
			return !super.acceptCommad(command);
		}
	}
	
	/**
	 * Iterator which accepts all downloaded size commands
	 */
	public static class DownloadSizeCommandsIterator extends NoModificatingCommandsIterator {

		public DownloadSizeCommandsIterator(List<Command> commands) {
			super(commands);
		}
		
		@Override
		protected boolean acceptCommad(Command command) {
			// This fully replaces the inherited filter and accepts only DownloadedFileSizeCommand.
			return command instanceof DownloadedFileSizeCommand;
		}
		
	}
}
